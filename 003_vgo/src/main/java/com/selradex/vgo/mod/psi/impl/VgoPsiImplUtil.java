/*
 * Hands out one VgoReference per module spec through the platform's cached values.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;

public final class VgoPsiImplUtil {

  private VgoPsiImplUtil() {
  }

  @NotNull
  public static PsiReference getReference(@NotNull VgoModuleSpec moduleSpec) {
    // The cache depends on the spec itself, so any edit to it throws the cached reference away and
    // builds a new one on the next call.
    return CachedValuesManager.getCachedValue(
        moduleSpec,
        () -> CachedValueProvider.Result.create(new VgoReference(moduleSpec), moduleSpec));
  }
}
