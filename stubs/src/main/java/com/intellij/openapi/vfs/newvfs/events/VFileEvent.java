// Stand-in for the IntelliJ Platform class VFileEvent: one change of the virtual file system.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public abstract class VFileEvent {
  public abstract VirtualFile getFile();

  @NotNull
  public String getPath() {
    return getFile().getPath();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + getPath() + "]";
  }
}
