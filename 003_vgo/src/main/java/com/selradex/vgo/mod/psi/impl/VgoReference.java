/*
 * Links a module spec's identifier to Go packages with that import path. Resolution runs through
 * the caching base class, which calls resolveInner. For the right-hand spec of a replace entry,
 * the lookup uses the left-hand spec's path instead. Renaming or rebinding from the reference is
 * refused.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.PsiPolyVariantCachingReference;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class VgoReference extends PsiPolyVariantCachingReference {

  private final VgoModuleSpec myModuleSpec;

  public VgoReference(@NotNull VgoModuleSpec moduleSpec) {
    myModuleSpec = moduleSpec;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myModuleSpec;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // Covers only the identifier inside the spec, so the version text is not part of the link.
    PsiElement identifier = myModuleSpec.getIdentifier();
    return TextRange.from(identifier.getStartOffsetInParent(), identifier.getTextLength());
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return myModuleSpec.getIdentifier().getText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Renaming a package from go.mod is not supported; the platform gets this exception instead of
    // an edit.
    throw new IncorrectOperationException();
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException();
  }

  @NotNull
  @Override
  protected ResolveResult[] resolveInner(boolean incompleteCode, @NotNull PsiFile containingFile) {
    String importPath = myModuleSpec.getIdentifier().getText();
    // In "replace a.com/x => b.com/y", this spec is b.com/y when it equals getRight(). The lookup
    // below then searches a.com/x.
    VgoReplacement replacement = ObjectUtils.tryCast(myModuleSpec.getParent(), VgoReplacement.class);
    if (replacement != null && myModuleSpec == replacement.getRight()) {
      VgoModuleSpec replacedModuleSpec = replacement.getLeft();
      importPath = replacedModuleSpec.getIdentifier().getText();
    }
    // Searches within the containing file's project and module. The last argument is passed as
    // null.
    Collection<GoPackage> packages = GoPackageUtil.findByImportPath(importPath, containingFile.getProject(),
                                                                           GoUtil.module(containingFile), null);
    // Each package maps to its navigable element, and nulls are dropped. No packages found means
    // an empty result, not an error.
    return PsiElementResolveResult
        .createResults(ContainerUtil.mapNotNull(packages, goPackage -> goPackage.getNavigableElement()));
  }
}
