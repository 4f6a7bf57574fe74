// Stand-in for the IntelliJ Platform class VFileMoveEvent: a file or directory is moved to another directory.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VFileMoveEvent(@NotNull VirtualFile file, @NotNull VirtualFile newParent) {
    myFile = file;
    myOldParent = file.getParent();
    myNewParent = newParent;
  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @NotNull
  public VirtualFile getOldParent() {
    return myOldParent;
  }

  @NotNull
  public VirtualFile getNewParent() {
    return myNewParent;
  }
}
