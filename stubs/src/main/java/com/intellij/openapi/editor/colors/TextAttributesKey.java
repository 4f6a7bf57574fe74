// Stand-in for the IntelliJ Platform class TextAttributesKey: the name of a text style, falling back to another key.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every call makes a new key, compared by identity, whereas the platform reuses one key per name.
 */
public final class TextAttributesKey {
  private final String myExternalName;
  private final TextAttributesKey myFallbackAttributeKey;

  private TextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackAttributeKey) {
    myExternalName = externalName;
    myFallbackAttributeKey = fallbackAttributeKey;
  }

  @NotNull
  public static TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
    return new TextAttributesKey(externalName, null);
  }

  @NotNull
  public static TextAttributesKey createTextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackAttributeKey) {
    return new TextAttributesKey(externalName, fallbackAttributeKey);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
