/*
 * One Go module of the project: its root directory, its import path and its dependencies keyed by
 * the directory path of each. The constructor copies the map, so later changes to the caller's map
 * don't reach the module. getDependencies hands out a read-only view. The version is always empty,
 * so toString shows the path and the root instead.
 */
package com.selradex.vgo.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Go module of the project: the dependency that the other dependencies are resolved for.
 */
public class VgoModule implements VgoDependency {
  @NotNull private final VirtualFile myRoot;
  @NotNull private final String myImportPath;
  @NotNull private final Map<String, VgoDependency> myDependenciesByDir;

  public VgoModule(@NotNull VirtualFile root, @NotNull String importPath, @NotNull Map<String, VgoDependency> dependenciesByDir) {
    myRoot = root;
    myImportPath = importPath;
    myDependenciesByDir = new HashMap<>(dependenciesByDir);
  }

  @NotNull
  @Override
  public VirtualFile getRoot() {
    return myRoot;
  }

  @NotNull
  @Override
  public String getImportPath() {
    return myImportPath;
  }

  @NotNull
  @Override
  public String getVersion() {
    return "";
  }

  @NotNull
  public Collection<VgoDependency> getDependencies() {
    return Collections.unmodifiableCollection(myDependenciesByDir.values());
  }

  @Nullable
  public VgoDependency findDependencyAt(@NotNull String dirPath) {
    // Lookup is by exact path string, so callers must pass the same form of path the map was
    // filled with, such as a VirtualFile path.
    return myDependenciesByDir.get(dirPath);
  }

  @Override
  public String toString() {
    return myImportPath + " (" + myRoot.getPath() + ")";
  }
}
