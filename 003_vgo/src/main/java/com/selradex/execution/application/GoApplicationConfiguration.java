/*
 * Fills the base configuration's two hooks. setupFromFile stores the file's path and moves the
 * working directory to the file's parent. getGoToolParameters gives `run` followed by that path.
 */
package com.selradex.execution.application;

import com.selradex.execution.GoRunConfigurationBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs one Go file with `go run`; created from a file it works in the file's directory.
 */
public class GoApplicationConfiguration extends GoRunConfigurationBase<GoApplicationConfiguration> {
  /**
   * Until setup from a file, the parameters are "run" and "".
   */
  @NotNull private String myFilePath = "";

  public GoApplicationConfiguration(@NotNull Project project, @NotNull String name) {
    super(project, name);
  }

  @Override
  protected void setupFromFile(@NotNull VirtualFile file) {
    myFilePath = file.getPath();
    VirtualFile directory = file.getParent();
    // A file without a parent keeps the working directory it already had.
    if (directory != null) {
      setWorkingDirectory(directory.getPath());
    }
  }

  @NotNull
  @Override
  protected List<String> getGoToolParameters() {
    return Arrays.asList("run", myFilePath);
  }
}
