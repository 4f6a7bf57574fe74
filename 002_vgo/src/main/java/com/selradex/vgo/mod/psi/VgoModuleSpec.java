/*
 * Declares the PSI view of a module spec in a go.mod file: an identifier that is always present,
 * plus an optional version token.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoModuleSpec extends PsiElement {

  @Nullable
  PsiElement getModuleVersion();

  @NotNull
  PsiElement getIdentifier();

  @Override
  FileReference @NotNull [] getReferences();
}
