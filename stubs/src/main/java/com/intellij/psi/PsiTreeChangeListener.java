// Stand-in for the IntelliJ Platform class PsiTreeChangeListener: told of changes of PSI trees.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiTreeChangeListener {
  void childAdded(@NotNull PsiTreeChangeEvent event);

  void childRemoved(@NotNull PsiTreeChangeEvent event);

  void childReplaced(@NotNull PsiTreeChangeEvent event);

  void childMoved(@NotNull PsiTreeChangeEvent event);
}
