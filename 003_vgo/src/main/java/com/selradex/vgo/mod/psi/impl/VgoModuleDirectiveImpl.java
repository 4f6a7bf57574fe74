/*
 * PSI element over a module directive's AST node. A VgoVisitor is sent to visitModuleDirective,
 * and other visitors get the generic visit. The module keyword child is treated as always present,
 * since findNotNullChildByType expects it. The identifier after it may be missing while the text
 * is incomplete, and then getIdentifier returns null.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleDirectiveImpl extends ASTWrapperPsiElement implements VgoModuleDirective {
  public VgoModuleDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitModuleDirective(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    return findChildByType(VgoTypes.IDENTIFIER);
  }

  @NotNull
  @Override
  public PsiElement getModule() {
    return findNotNullChildByType(VgoTypes.MODULE);
  }
}
