// Stand-in for the IntelliJ Platform class ASTNode: a node of the syntax tree of a file.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ASTNode {
  @NotNull
  IElementType getElementType();

  @NotNull
  String getText();

  @NotNull
  TextRange getTextRange();

  int getStartOffset();

  int getTextLength();

  @Nullable
  ASTNode getTreeParent();

  @Nullable
  ASTNode getFirstChildNode();

  @Nullable
  ASTNode getLastChildNode();

  @Nullable
  ASTNode getTreeNext();

  @Nullable
  ASTNode findChildByType(@NotNull IElementType type);

  PsiElement getPsi();
}
