// Stand-in for the IntelliJ Platform class ModuleUtilCore: finds the module whose content holds a file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleUtilCore {
  private ModuleUtilCore() {
  }

  @Nullable
  public static Module findModuleForFile(@NotNull VirtualFile file, @NotNull Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (ModuleRootManager.getInstance(module).getFileIndex().isInContent(file)) return module;
    }
    return null;
  }
}
