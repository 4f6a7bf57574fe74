// Stand-in for the IntelliJ Platform class StartupActivity: work run once a project has been opened.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface StartupActivity {
  void runActivity(@NotNull Project project);
}
