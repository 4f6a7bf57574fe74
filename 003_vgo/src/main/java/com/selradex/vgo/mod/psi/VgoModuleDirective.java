/*
 * PSI module directive whose module keyword is never null but whose identifier may be missing.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoModuleDirective extends PsiElement {

  @Nullable
  PsiElement getIdentifier();

  @NotNull
  PsiElement getModule();

}
