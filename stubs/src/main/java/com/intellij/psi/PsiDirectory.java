// Stand-in for the IntelliJ Platform class PsiDirectory: the PSI of a directory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface PsiDirectory extends PsiElement {
  @NotNull
  VirtualFile getVirtualFile();

  @NotNull
  String getName();
}
