package com.selradex.psi.impl;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPsiImplUtil {
  /**
   * The element a resolution starts from, e.g. the import that names a package.
   */
  @NotNull public static final Key<PsiElement> CONTEXT = Key.create("CONTEXT");

  @Nullable
  public static PsiElement getContextElement(@Nullable ResolveState state) {
    return state != null ? state.get(CONTEXT) : null;
  }
}
