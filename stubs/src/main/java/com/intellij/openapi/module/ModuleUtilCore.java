// Stand-in for the IntelliJ Platform class ModuleUtilCore: finds the module whose content holds a file (the nearest content root wins).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleUtilCore {
  private ModuleUtilCore() {
  }

  @Nullable
  public static Module findModuleForFile(@NotNull VirtualFile file, @NotNull Project project) {
    Module found = null;
    int nearest = -1;
    String path = file.getPath();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (String root : module.getContentRootPaths()) {
        if (root.length() > nearest && (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"))) {
          found = module;
          nearest = root.length();
        }
      }
    }
    return found;
  }
}
