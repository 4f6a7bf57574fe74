/*
 * Editor text attribute keys for go.mod-style files, covering keywords, versions, comments and bad
 * characters. Each key falls back to a platform default (keyword, number, line comment or bad
 * character). A color scheme with no entry for a VGO_ name still shows that token in the default
 * style.
 */
package com.selradex.vgo.mod.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public final class VgoSyntaxHighlightingColors {
  public static final TextAttributesKey GO_KEYWORD = createTextAttributesKey("VGO_GO_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  /**
   * The go directive's version and module versions share the number fallback but stay separate
   * keys, so a color scheme can style them apart.
   */
  public static final TextAttributesKey GO_VERSION = createTextAttributesKey("VGO_GO_VERSION", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey MODULE_KEYWORD = createTextAttributesKey("VGO_MODULE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey REQUIRE_KEYWORD = createTextAttributesKey("VGO_REQUIRE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey REPLACE_KEYWORD = createTextAttributesKey("VGO_REPLACE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey EXCLUDE_KEYWORD = createTextAttributesKey("VGO_EXCLUDE_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey MODULE_VERSION = createTextAttributesKey("VGO_MODULE_VERSION", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey COMMENT = createTextAttributesKey("VGO_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey BAD_CHARACTER = createTextAttributesKey("VGO_BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);

  /**
   * No instances are needed because only the static keys are read.
   */
  private VgoSyntaxHighlightingColors() {
  }
}
