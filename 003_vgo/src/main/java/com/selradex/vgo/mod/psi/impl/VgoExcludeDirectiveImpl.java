/*
 * PSI element that wraps an exclude directive's AST node. Visiting goes through accept: a
 * VgoVisitor gets visitExcludeDirective, and any other visitor falls back to the generic element
 * visit. This lets both kinds of visitor walk the tree.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoExcludeDirective;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class VgoExcludeDirectiveImpl extends ASTWrapperPsiElement implements VgoExcludeDirective {
  public VgoExcludeDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitExcludeDirective(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }
}
