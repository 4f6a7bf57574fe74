// Stand-in for the IntelliJ Platform class PsiReference: a reference from a range of an element to the element it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public interface PsiReference {
  @NotNull
  PsiElement getElement();

  @NotNull
  TextRange getRangeInElement();

  @NotNull
  String getCanonicalText();

  PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException;

  PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException;
}
