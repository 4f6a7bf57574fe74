// Stand-in for the IntelliJ Platform class LightPsiParser: a parser that only sets markers, leaving the tree to the builder.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface LightPsiParser {
  void parseLight(IElementType root, @NotNull PsiBuilder builder);
}
