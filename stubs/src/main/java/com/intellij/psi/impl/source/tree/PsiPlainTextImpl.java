// Stand-in for the IntelliJ Platform class PsiPlainTextImpl: the PSI of the text of a plain text file.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiPlainText;

import org.jetbrains.annotations.NotNull;

public class PsiPlainTextImpl extends LeafPsiElement implements PsiPlainText {
  public PsiPlainTextImpl(@NotNull ASTNode node) {
    super(node);
  }
}
