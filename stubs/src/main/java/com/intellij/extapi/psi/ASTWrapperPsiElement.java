// Stand-in for the IntelliJ Platform class ASTWrapperPsiElement: the base of a language's composite PSI elements.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ASTWrapperPsiElement extends ASTDelegatePsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(@NotNull ASTNode node) {
    myNode = node;
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @Nullable
  protected PsiElement findChildByType(@NotNull IElementType type) {
    ASTNode child = myNode.findChildByType(type);
    return child == null ? null : child.getPsi();
  }

  @NotNull
  protected PsiElement findNotNullChildByType(@NotNull IElementType type) {
    PsiElement child = findChildByType(type);
    if (child == null) throw new IllegalStateException("No child of type " + type + " in " + this);
    return child;
  }
}
