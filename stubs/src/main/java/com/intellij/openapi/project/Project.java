// Stand-in for the IntelliJ Platform class Project: one opened directory with its services, components, extensions and message bus.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Project extends ComponentManager {
  private final String myName;
  private final String myBasePath;

  public Project(@NotNull String name, @Nullable String basePath) {
    super(ApplicationManager.getApplication().getMessageBus());
    myName = name;
    myBasePath = basePath;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public String getBasePath() {
    return myBasePath;
  }

  @Override
  public String toString() {
    return "Project '" + myName + "'";
  }
}
