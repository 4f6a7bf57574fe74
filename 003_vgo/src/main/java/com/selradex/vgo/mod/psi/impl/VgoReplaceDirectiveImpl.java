/*
 * PSI element that wraps a replace directive's AST node. A VgoVisitor is sent to
 * visitReplaceDirective, and any other visitor falls back to the generic element visit, so both
 * kinds of visitor can walk the tree.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoReplaceDirective;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class VgoReplaceDirectiveImpl extends ASTWrapperPsiElement implements VgoReplaceDirective {
  public VgoReplaceDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitReplaceDirective(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }
}
