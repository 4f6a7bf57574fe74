/*
 * Single "vgo" language instance; the constructor is private.
 */
package com.selradex.vgo.mod;

import com.intellij.lang.Language;

public class VgoLanguage extends Language {
  public static final VgoLanguage INSTANCE = new VgoLanguage();

  private VgoLanguage() {
    super("vgo");
  }
}
