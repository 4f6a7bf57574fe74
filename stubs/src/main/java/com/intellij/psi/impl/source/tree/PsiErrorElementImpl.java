// Stand-in for the IntelliJ Platform class PsiErrorElementImpl: the PSI of a parse error.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.NotNull;

public class PsiErrorElementImpl extends ASTWrapperPsiElement implements PsiErrorElement {
  public PsiErrorElementImpl(@NotNull TreeElement node) {
    super(node);
  }

  @NotNull
  @Override
  public String getErrorDescription() {
    String description = ((TreeElement)getNode()).getErrorDescription();
    return description == null ? "" : description;
  }

  @Override
  public String toString() {
    return "PsiErrorElement:" + getErrorDescription();
  }
}
