package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface VgoRequireDirective extends PsiElement {

  /**
   * Null for a one-line require without a block.
   */
  @Nullable
  PsiElement getLparen();

}
