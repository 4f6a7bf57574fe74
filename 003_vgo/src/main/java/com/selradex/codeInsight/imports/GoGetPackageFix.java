package com.selradex.codeInsight.imports;

import com.selradex.util.GoExecutor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGetPackageFix {
  /**
   * Runs `go get` for the package in the user's home directory, outside the project's modules, so
   * it goes to GOPATH; then refreshes the files.
   */
  public static void installTool(@NotNull Project project, @Nullable Module module, @NotNull String importPath) {
    GoExecutor.in(project, module)
      .withPresentableName("go get " + importPath)
      .withParameters("get", importPath)
      .withWorkDirectory(System.getProperty("user.home"))
      .disablePty()
      .withPrintingOutputAsStatus()
      .showNotifications(true, true)
      .executeWithProgress(true, true, result -> VirtualFileManager.getInstance().asyncRefresh(null));
  }
}
