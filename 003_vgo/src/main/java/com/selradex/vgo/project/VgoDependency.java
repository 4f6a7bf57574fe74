package com.selradex.vgo.project;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoDependency {
  @NotNull
  String getImportPath();

  @NotNull
  String getVersion();

  /**
   * The directory holding the dependency's sources, or null when it has not been downloaded.
   */
  @Nullable
  VirtualFile getRoot();
}
