package com.selradex.psi.impl.imports;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;

import org.jetbrains.annotations.NotNull;

/**
 * One segment of an import path; it resolves to the directory of the path up to it, as the first
 * registered import resolver with an answer says.
 */
public class GoImportReference extends FileReference {
  public GoImportReference(@NotNull GoImportReferenceSet referenceSet, @NotNull TextRange range, int index, @NotNull String text) {
    super(referenceSet, range, index, text);
  }

  public boolean isFirst() {
    return getIndex() == 0;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    for (GoImportResolver resolver : GoImportResolver.EP_NAME.getExtensionList()) {
      ResolveResult[] results = resolver.resolve(this);
      if (results != null) return results;
    }
    return ResolveResult.EMPTY_ARRAY;
  }
}
