/*
 * Looks up user-visible messages by key in the messages.GoBundle resource bundle, formatting them
 * when parameters are given.
 */
package com.selradex.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class GoBundle {
  private static final String BUNDLE = "messages.GoBundle";

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the pattern is returned untouched, so quotes and braces stay literal.
    return params.length > 0 ? MessageFormat.format(pattern, params) : pattern;
  }
}
