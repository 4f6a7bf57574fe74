// Stand-in for the IntelliJ Platform class JBUI: sizes scaled for the screen (scale 1 here).
package com.intellij.util.ui;

import java.awt.Dimension;

import org.jetbrains.annotations.NotNull;

public final class JBUI {
  private JBUI() {
  }

  @NotNull
  public static Dimension size(int width, int height) {
    return new Dimension(width, height);
  }
}
