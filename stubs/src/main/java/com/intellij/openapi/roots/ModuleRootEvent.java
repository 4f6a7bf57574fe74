// Stand-in for the IntelliJ Platform class ModuleRootEvent: a change of the roots of a project's modules.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import java.util.EventObject;

import org.jetbrains.annotations.NotNull;

public class ModuleRootEvent extends EventObject {
  public ModuleRootEvent(@NotNull Project project) {
    super(project);
  }
}
