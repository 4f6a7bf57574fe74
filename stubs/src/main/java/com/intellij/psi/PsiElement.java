// Stand-in for the IntelliJ Platform class PsiElement: an element of the program structure (tree node, file or directory).
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull
  Project getProject();

  PsiElement getParent();

  /**
   * The element this one belongs to: its parent, or for code parsed on its own, the element it was made for.
   */
  @Nullable
  default PsiElement getContext() {
    return getParent();
  }

  PsiElement @NotNull [] getChildren();

  @Nullable
  PsiElement getLastChild();

  PsiFile getContainingFile();

  int getStartOffsetInParent();

  int getTextLength();

  String getText();

  ASTNode getNode();

  boolean isValid();

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
