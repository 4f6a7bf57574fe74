// Stand-in for the IntelliJ Platform class PsiErrorElement: a parse error in the tree, holding the skipped tokens if any.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiErrorElement extends PsiElement {
  @NotNull
  String getErrorDescription();
}
