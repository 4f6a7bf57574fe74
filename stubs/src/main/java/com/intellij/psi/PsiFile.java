// Stand-in for the IntelliJ Platform class PsiFile: the PSI of a file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  VirtualFile getVirtualFile();

  @NotNull
  String getName();

  @NotNull
  FileType getFileType();

  @Nullable
  PsiDirectory getContainingDirectory();

  long getModificationStamp();
}
