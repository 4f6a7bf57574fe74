// Stand-in for the IntelliJ Platform class ColorKey: the name of a colour of the colour scheme.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public final class ColorKey {
  private final String myName;

  private ColorKey(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static ColorKey createColorKey(@NotNull String name) {
    return new ColorKey(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
