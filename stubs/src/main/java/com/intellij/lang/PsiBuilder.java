// Stand-in for the IntelliJ Platform class PsiBuilder: the token stream a parser reads and the markers it sets to build the tree.
package com.intellij.lang;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder extends UserDataHolder {
  @NotNull
  Marker mark();

  /**
   * The current token; white space and comments are skipped.
   */
  @Nullable
  IElementType getTokenType();

  @Nullable
  String getTokenText();

  void advanceLexer();

  boolean eof();

  int getCurrentOffset();

  int rawTokenIndex();

  @NotNull
  ASTNode getTreeBuilt();

  interface Marker {
    @NotNull
    Marker precede();

    void done(@NotNull IElementType type);

    void drop();

    void rollbackTo();

    void error(@NotNull String message);

    void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right);
  }
}
