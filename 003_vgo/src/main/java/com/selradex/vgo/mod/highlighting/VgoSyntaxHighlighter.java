/*
 * Colors go.mod tokens in the editor. A static table maps each token type from the Vgo lexer to a
 * color key. The platform runs a fresh VgoLexer over the text and asks for each token's colors in
 * turn.
 */
package com.selradex.vgo.mod.highlighting;

import com.selradex.vgo.mod.VgoLexer;
import com.selradex.vgo.mod.VgoParserDefinition;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VgoSyntaxHighlighter extends SyntaxHighlighterBase {
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

  /**
   * Fills the table once when the class loads. Keywords, version literals, comments and bad
   * characters each get their own key, so one type can be recolored without touching the others.
   */
  static
  {
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.GO_KEYWORD, VgoTypes.GO);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.GO_VERSION, VgoTypes.GO_VERSION);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.MODULE_KEYWORD, VgoTypes.MODULE);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.REQUIRE_KEYWORD, VgoTypes.REQUIRE);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.REPLACE_KEYWORD, VgoTypes.REPLACE);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.EXCLUDE_KEYWORD, VgoTypes.EXCLUDE);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.MODULE_VERSION, VgoTypes.MODULE_VERSION);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.COMMENT, VgoParserDefinition.COMMENT);
    fillMap(ATTRIBUTES, VgoSyntaxHighlightingColors.BAD_CHARACTER, TokenType.BAD_CHARACTER);
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // Token types missing from the table yield null here, which pack turns into an empty array, so
    // those tokens stay uncolored.
    return pack(ATTRIBUTES.get(tokenType));
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // Builds a new lexer on each call, so two editors never share lexer state.
    return new VgoLexer();
  }
}
