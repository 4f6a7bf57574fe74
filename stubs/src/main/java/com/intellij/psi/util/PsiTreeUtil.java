// Stand-in for the IntelliJ Platform class PsiTreeUtil: queries over PSI trees.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  public static boolean hasErrorElements(@NotNull PsiElement element) {
    if (element instanceof PsiErrorElement) return true;
    for (PsiElement child : element.getChildren()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }

  @NotNull
  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element != null) {
      for (PsiElement child : element.getChildren()) {
        if (aClass.isInstance(child)) result.add(aClass.cast(child));
      }
    }
    return result;
  }
}
