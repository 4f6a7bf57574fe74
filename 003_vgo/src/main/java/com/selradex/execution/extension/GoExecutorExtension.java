/*
 * Declares the extension point through which plugins add variables to the environment of go tool
 * processes, given a project and an optional module.
 */
package com.selradex.execution.extension;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds to the environment of every go tool process that GoExecutor starts.
 */
public abstract class GoExecutorExtension {
  public static final ExtensionPointName<GoExecutorExtension> EP_NAME = ExtensionPointName.create("com.selradex.executorExtension");

  /**
   * Receives the map to fill in place; the module may be null.
   */
  public abstract void fillEnvironment(@NotNull Project project, @Nullable Module module, @NotNull Map<String, String> environment);
}
