// Stand-in for the IntelliJ Platform class FilenameIndex: finds files by name by walking the scope's roots (skipping .idea and .git).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FilenameIndex {
  private FilenameIndex() {
  }

  @NotNull
  public static Collection<VirtualFile> getVirtualFilesByName(Project project, @NotNull String name, @NotNull GlobalSearchScope scope) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    Set<VirtualFile> visited = new LinkedHashSet<>();
    for (VirtualFile root : scope.getRoots()) {
      collect(root, name, scope, visited, result);
    }
    return result;
  }

  private static void collect(@NotNull VirtualFile file, @NotNull String name, @NotNull GlobalSearchScope scope,
                              @NotNull Set<VirtualFile> visited, @NotNull Set<VirtualFile> result) {
    if (!file.isValid() || !visited.add(file)) return;
    if (file.isDirectory()) {
      // Symbolic-link directories are skipped too, and each call walks the tree afresh, while the
      // IntelliJ Platform looks names up in a prebuilt index.
      if (file.getName().equals(".idea") || file.getName().equals(".git") || Files.isSymbolicLink(Paths.get(file.getPath()))) return;
      for (VirtualFile child : file.getChildren()) {
        collect(child, name, scope, visited, result);
      }
    }
    else if (file.getName().equals(name) && scope.contains(file)) {
      result.add(file);
    }
  }
}
