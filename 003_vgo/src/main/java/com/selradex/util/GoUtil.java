/*
 * Finds the module that owns a file or PSI element, and gives a module's search scope.
 */
package com.selradex.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUtil {
  @Contract("_, null -> null")
  @Nullable
  public static Module module(@NotNull Project project, @Nullable VirtualFile file) {
    // A null file gives null without any lookup.
    return file != null ? ModuleUtilCore.findModuleForFile(file, project) : null;
  }

  @Contract("null -> null")
  @Nullable
  public static Module module(@Nullable PsiElement element) {
    if (element == null) return null;
    VirtualFile file;
    // A directory has no containing file, so its own virtual file is used; for other elements, a
    // missing containing file or a file with no virtual file leads to null.
    if (element instanceof PsiDirectory) {
      file = ((PsiDirectory)element).getVirtualFile();
    }
    else {
      PsiFile psiFile = element.getContainingFile();
      file = psiFile != null ? psiFile.getVirtualFile() : null;
    }
    return module(element.getProject(), file);
  }

  @NotNull
  public static GlobalSearchScope moduleScope(@NotNull Module module) {
    return GlobalSearchScope.moduleScope(module);
  }
}
