// Stand-in for the IntelliJ Platform class DefaultProjectFactory: hands out the default project.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public final class DefaultProjectFactory {
  private static final DefaultProjectFactory INSTANCE = new DefaultProjectFactory();

  @NotNull
  public static DefaultProjectFactory getInstance() {
    return INSTANCE;
  }

  @NotNull
  public Project getDefaultProject() {
    return ProjectManager.getInstance().getDefaultProject();
  }
}
