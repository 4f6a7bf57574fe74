// Stand-in for the IntelliJ Platform class PsiWhiteSpaceImpl: the PSI of a white space token.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(@NotNull ASTNode node) {
    super(node);
  }
}
