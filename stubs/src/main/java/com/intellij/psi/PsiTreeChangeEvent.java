// Stand-in for the IntelliJ Platform class PsiTreeChangeEvent: a change of the PSI tree of a file.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiTreeChangeEvent {
  private final PsiFile myFile;
  private final PsiElement myParent;

  public PsiTreeChangeEvent(@NotNull PsiFile file, @Nullable PsiElement parent) {
    myFile = file;
    myParent = parent;
  }

  @Nullable
  public PsiFile getFile() {
    return myFile;
  }

  @Nullable
  public PsiElement getParent() {
    return myParent;
  }
}
