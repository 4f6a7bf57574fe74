// Stand-in for the IntelliJ Platform class CompletionUtil: maps completion copies back to originals; there are no copies here.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  @NotNull
  public static <E extends PsiElement> E getOriginalOrSelf(@NotNull E element) {
    return element;
  }
}
