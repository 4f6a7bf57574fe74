// Stand-in for the IntelliJ Platform class TroubleInfoCollector: adds a section to the troubleshooting report of a project.
package com.intellij.troubleshooting;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface TroubleInfoCollector {
  @NotNull
  String collectInfo(@NotNull Project project);
}
