/*
 * Backs a module spec node with PSI. Visitor calls are routed to the Vgo-specific hook, and child
 * tokens are found by type. The spec's single reference comes from VgoPsiImplUtil, which caches
 * it.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleSpecImpl extends ASTWrapperPsiElement implements VgoModuleSpec {
  public VgoModuleSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitModuleSpec(this);
  }

  /**
   * Generic visitors fall back to the base behavior, and only VgoVisitor instances reach
   * visitModuleSpec.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  public PsiElement getModuleVersion() {
    return findChildByType(VgoTypes.MODULE_VERSION);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    // Throws if the parsed node has no identifier child, which keeps the interface's non-null
    // promise.
    return findNotNullChildByType(VgoTypes.IDENTIFIER);
  }

  @NotNull
  @Override
  public PsiReference getReference() {
    return VgoPsiImplUtil.getReference(this);
  }
}
