// Stand-in for the IntelliJ Platform class PsiDirectory: the PSI of a directory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiElement {
  @NotNull
  VirtualFile getVirtualFile();

  @NotNull
  String getName();

  @Nullable
  PsiDirectory getParentDirectory();

  PsiDirectory @NotNull [] getSubdirectories();

  PsiFile @NotNull [] getFiles();

  @Nullable
  PsiFile findFile(@NotNull String name);

  @Nullable
  PsiDirectory findSubdirectory(@NotNull String name);
}
