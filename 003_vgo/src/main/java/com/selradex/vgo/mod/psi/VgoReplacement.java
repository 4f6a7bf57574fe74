/*
 * Declares the PSI view of a replace entry: the module specs it holds, the optional operator
 * between them, and left and right access.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for replacement element in Vgo PSI.
 */
public interface VgoReplacement extends PsiElement {

  @NotNull List<VgoModuleSpec> getModuleSpecList();

  @Nullable PsiElement getReplaceOperator();

  @NotNull VgoModuleSpec getLeft();

  /**
   * Null when the entry parsed with fewer than two module specs.
   */
  @Nullable VgoModuleSpec getRight();
}
