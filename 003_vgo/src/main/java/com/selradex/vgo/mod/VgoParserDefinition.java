/*
 * Connects the go.mod lexer, parser and PSI classes to the platform. The platform asks it for a
 * lexer and a parser per file, skips the tokens in the whitespace and comment sets while parsing,
 * and calls createElement and createFile to wrap the resulting AST nodes.
 */
package com.selradex.vgo.mod;

import com.selradex.vgo.mod.parser.VgoParser;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.VgoTokenType;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class VgoParserDefinition implements ParserDefinition {
  /**
   * Public because the lexer emits it; listing it in COMMENTS makes the parser skip it.
   */
  public static final IElementType COMMENT = new VgoTokenType("comment");
  private static final IFileElementType FILE = new IFileElementType(VgoLanguage.INSTANCE);
  /**
   * Only WHITE_SPACE is skipped, so line breaks reach the parser as ordinary tokens that mark
   * where lines end.
   */
  private static final TokenSet WHITE_SPACES = TokenSet.create(TokenType.WHITE_SPACE);
  private static final TokenSet COMMENTS = TokenSet.create(COMMENT);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new VgoLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new VgoParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    return WHITE_SPACES;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return COMMENTS;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Every non-file node is turned into its PSI class by the generated factory.
    return VgoTypes.Factory.createElement(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new VgoFile(viewProvider);
  }
}
