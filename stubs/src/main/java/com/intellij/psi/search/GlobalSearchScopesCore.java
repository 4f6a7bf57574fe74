// Stand-in for the IntelliJ Platform class GlobalSearchScopesCore: directory scopes.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GlobalSearchScopesCore {
  private GlobalSearchScopesCore() {
  }

  @NotNull
  public static GlobalSearchScope directoryScope(@NotNull Project project, @NotNull VirtualFile directory, boolean withSubdirectories) {
    return new GlobalSearchScope.RootsScope(project, List.of(directory), file -> withSubdirectories
                                                                                ? VfsUtilCore.isAncestor(directory, file, false)
                                                                                : directory.equals(file.getParent()));
  }
}
