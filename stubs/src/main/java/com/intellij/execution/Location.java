// Stand-in for the IntelliJ Platform class Location: the PSI element a run configuration is created from.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Location<E extends PsiElement> {
  @NotNull
  public abstract E getPsiElement();

  @NotNull
  public abstract Project getProject();

  @Nullable
  public VirtualFile getVirtualFile() {
    PsiFile file = getPsiElement().getContainingFile();
    return file != null ? file.getVirtualFile() : null;
  }
}
