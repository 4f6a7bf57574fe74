// Stand-in for the IntelliJ Platform class PsiElementResolveResult: a resolve result holding an element.
package com.intellij.psi;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Has no equals or hashCode here, unlike IntelliJ, whose results compare by element.
 */
public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;

  public PsiElementResolveResult(@NotNull PsiElement element) {
    myElement = element;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myElement;
  }

  public static ResolveResult @NotNull [] createResults(@NotNull Collection<? extends PsiElement> elements) {
    return elements.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }

  public static ResolveResult @NotNull [] createResults(PsiElement @NotNull ... elements) {
    return createResults(Arrays.asList(elements));
  }

  @Override
  public String toString() {
    return "PsiElementResolveResult(" + myElement + ")";
  }
}
