/*
 * PSI element over a go version directive's AST node. A VgoVisitor is sent to
 * visitGoVersionDirective, and other visitors get the generic visit. The go keyword child is
 * treated as always present, since findNotNullChildByType expects it. The version child may be
 * missing, for example in an incomplete directive, and then getGoVersion returns null.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoGoVersionDirectiveImpl extends ASTWrapperPsiElement implements VgoGoVersionDirective {
  public VgoGoVersionDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitGoVersionDirective(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public PsiElement getGoVersion() {
    return findChildByType(VgoTypes.GO_VERSION);
  }

  @NotNull
  @Override
  public PsiElement getGo() {
    return findNotNullChildByType(VgoTypes.GO);
  }
}
