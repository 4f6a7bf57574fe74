package com.selradex;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GoLibrariesUtil {
  /**
   * Applies a change of what the project's libraries depend on, then the step that follows it, on
   * the calling thread.
   */
  public static void updateLibraries(@NotNull Project project, @NotNull Runnable change, @NotNull Runnable afterChange) {
    change.run();
    afterChange.run();
  }
}
