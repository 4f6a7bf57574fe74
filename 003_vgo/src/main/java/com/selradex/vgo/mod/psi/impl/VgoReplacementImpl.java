/*
 * Backs a replace entry node with PSI. Its module spec children are read in document order. The
 * first is the module being replaced, and the optional second is its replacement, which
 * VgoReference uses to resolve that side.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoReplacementImpl extends ASTWrapperPsiElement implements VgoReplacement {
  public VgoReplacementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitReplacement(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  public List<VgoModuleSpec> getModuleSpecList() {
    // Builds a new list from the direct children on each call, so getLeft and getRight each scan
    // the children again.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, VgoModuleSpec.class);
  }

  @Nullable
  public PsiElement getReplaceOperator() {
    return findChildByType(VgoTypes.REPLACE_OPERATOR);
  }

  @NotNull
  @Override
  public VgoModuleSpec getLeft() {
    // Throws IndexOutOfBoundsException if the entry has no module spec child, so the non-null
    // result depends on the parser always producing at least one.
    return getModuleSpecList().get(0);
  }

  @Nullable
  @Override
  public VgoModuleSpec getRight() {
    List<VgoModuleSpec> moduleSpecList = getModuleSpecList();
    // An entry with a single spec, such as an unfinished "replace a.com/x =>", gives a size of 1
    // and so null.
    return moduleSpecList.size() < 2 ? null : moduleSpecList.get(1);
  }
}
