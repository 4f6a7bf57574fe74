/*
 * Holds one dependency: its import path, version, local directory and an optional replacement
 * dependency. When the replacement has a directory, that directory takes the place of the
 * dependency's own. Replacements are VgoDependencyImpl themselves, so the innermost replacement
 * that has a path wins. getRoot turns that path into a VirtualFile through the local file system;
 * it returns null when no path is known or nothing is found there.
 */
package com.selradex.vgo.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDependencyImpl implements VgoDependency {
  @NotNull private final String myImportPath;
  @NotNull private final String myVersion;
  @Nullable private final String myDirPath;
  @Nullable private final VgoDependencyImpl myReplace;

  public VgoDependencyImpl(@NotNull String importPath, @NotNull String version, @Nullable String dirPath,
                           @Nullable VgoDependencyImpl replace) {
    myImportPath = importPath;
    myVersion = version;
    myDirPath = dirPath;
    myReplace = replace;
  }

  @NotNull
  @Override
  public String getImportPath() {
    return myImportPath;
  }

  @NotNull
  @Override
  public String getVersion() {
    return myVersion;
  }

  /**
   * The replacement's directory wins, since that is where the sources are read from.
   */
  @Nullable
  public String getDirPath() {
    String replaceDirPath = myReplace != null ? myReplace.getDirPath() : null;
    return replaceDirPath != null ? replaceDirPath : myDirPath;
  }

  @Nullable
  @Override
  public VirtualFile getRoot() {
    String dirPath = getDirPath();
    return dirPath != null ? LocalFileSystem.getInstance().findFileByPath(dirPath) : null;
  }

  @Override
  public String toString() {
    return myImportPath + (myVersion.isEmpty() ? "" : "@" + myVersion);
  }
}
