// Stand-in for the IntelliJ Platform class HighlighterColors: text style keys every file uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public interface HighlighterColors {
  TextAttributesKey BAD_CHARACTER = createTextAttributesKey("BAD_CHARACTER");
}
