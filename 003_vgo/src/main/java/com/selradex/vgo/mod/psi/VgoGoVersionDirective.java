/*
 * PSI go directive: its keyword token is never null, while its version token may be missing.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoGoVersionDirective extends PsiElement {

  @Nullable
  PsiElement getGoVersion();

  @NotNull
  PsiElement getGo();

}
