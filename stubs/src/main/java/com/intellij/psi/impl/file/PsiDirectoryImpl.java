// Stand-in for the IntelliJ Platform class PsiDirectoryImpl: the PSI of a directory, its children being its subdirectories and files.
package com.intellij.psi.impl.file;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDirectoryImpl extends UserDataHolderBase implements PsiDirectory {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @NotNull
  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @NotNull
  @Override
  public String getName() {
    return myFile.getName();
  }

  @NotNull
  @Override
  public Project getProject() {
    return myManager.getProject();
  }

  @Override
  public PsiElement getParent() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiElement element = child.isDirectory() ? myManager.findDirectory(child) : myManager.findFile(child);
      if (element != null) result.add(element);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  @Override
  public int getStartOffsetInParent() {
    return -1;
  }

  @Override
  public int getTextLength() {
    return -1;
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public boolean isValid() {
    return myFile.isValid();
  }

  @Override
  public String toString() {
    return "PsiDirectory:" + myFile.getPath();
  }
}
