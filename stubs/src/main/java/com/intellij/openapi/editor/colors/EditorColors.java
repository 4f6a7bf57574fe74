// Stand-in for the IntelliJ Platform class EditorColors: keys of editor colours.
package com.intellij.openapi.editor.colors;

public interface EditorColors {
  ColorKey GUTTER_BACKGROUND = ColorKey.createColorKey("GUTTER_BACKGROUND");
}
