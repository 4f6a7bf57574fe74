package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for ModuleSpec element in Vgo PSI.
 */
public interface VgoModuleSpec extends PsiElement {
  /**
   * Returns module version element, if specified.
   * @return Nullable module version element
   */
  @Nullable PsiElement getModuleVersion();

  /**
   * Returns module identifier.
   * @return Module identifier.
   */
  @NotNull PsiElement getIdentifier();

  /**
   * Returns reference to module identifier.
   * @return Module identifier reference.
   */
  @NotNull PsiReference getReference();
}
