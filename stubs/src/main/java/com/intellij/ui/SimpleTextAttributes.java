// Stand-in for the IntelliJ Platform class SimpleTextAttributes: font style and colour of a text fragment.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.Nullable;

public final class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes SIMPLE_CELL_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);

  private final int myStyle;
  @Nullable private final Color myFgColor;

  public SimpleTextAttributes(int style, @Nullable Color fgColor) {
    myStyle = style;
    myFgColor = fgColor;
  }

  public int getStyle() {
    return myStyle;
  }

  @Nullable
  public Color getFgColor() {
    return myFgColor;
  }
}
