// Stand-in for the IntelliJ Platform class PsiPolyVariantCachingReference: a poly-variant reference resolved by resolveInner (no cache in the stand-in: each call resolves afresh).
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public abstract class PsiPolyVariantCachingReference implements PsiPolyVariantReference {
  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiFile file = getElement().getContainingFile();
    return file == null ? ResolveResult.EMPTY_ARRAY : resolveInner(incompleteCode, file);
  }

  protected abstract ResolveResult @NotNull [] resolveInner(boolean incompleteCode, @NotNull PsiFile containingFile);
}
