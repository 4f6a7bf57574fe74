// Stand-in for the IntelliJ Platform class PsiTreeChangeAdapter: a PSI tree listener that ignores every change unless overridden.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiTreeChangeAdapter implements PsiTreeChangeListener {
  @Override
  public void childAdded(@NotNull PsiTreeChangeEvent event) {
  }

  @Override
  public void childRemoved(@NotNull PsiTreeChangeEvent event) {
  }

  @Override
  public void childReplaced(@NotNull PsiTreeChangeEvent event) {
  }

  @Override
  public void childMoved(@NotNull PsiTreeChangeEvent event) {
  }
}
