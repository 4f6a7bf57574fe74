// Stand-in for the IntelliJ Platform class PsiPolyVariantCachingReference: a poly-variant reference resolved by resolveInner (no cache in the stand-in: each call resolves afresh).
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiPolyVariantCachingReference implements PsiPolyVariantReference {
  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiFile file = getElement().getContainingFile();
    return file == null ? ResolveResult.EMPTY_ARRAY : resolveInner(incompleteCode, file);
  }

  protected abstract ResolveResult @NotNull [] resolveInner(boolean incompleteCode, @NotNull PsiFile containingFile);

  @Nullable
  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      if (element.equals(result.getElement())) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
