// Stand-in for the IntelliJ Platform class PsiCommentImpl: the PSI of a comment token.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;

import org.jetbrains.annotations.NotNull;

public class PsiCommentImpl extends LeafPsiElement implements PsiComment {
  public PsiCommentImpl(@NotNull ASTNode node) {
    super(node);
  }
}
