/*
 * Splits an import path into file references, one per segment, and builds each one as a
 * GoImportReference, so every segment resolves through the registered import resolvers. It also
 * tells whether the path is relative.
 */
package com.selradex.psi.impl.imports;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;

/**
 * The references of an import path, one per segment: "a/b/c" gives "a", "b" and "c".
 */
public class GoImportReferenceSet extends FileReferenceSet {
  public GoImportReferenceSet(@NotNull String importPath, @NotNull PsiElement element, int startInElement) {
    // No reference provider is passed, and segment names are matched case sensitively.
    super(importPath, element, startInElement, null, true);
  }

  @NotNull
  @Override
  public FileReference createFileReference(@NotNull TextRange range, int index, @NotNull String text) {
    return new GoImportReference(this, range, index, text);
  }

  public boolean isRelativeImport() {
    // Any path that starts with a dot counts as relative, e.g. "./util" or "../lib".
    return getPathString().startsWith(".");
  }
}
