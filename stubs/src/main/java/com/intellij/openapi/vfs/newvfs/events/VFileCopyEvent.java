// Stand-in for the IntelliJ Platform class VFileCopyEvent: a file is copied into a directory.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myNewParent;

  public VFileCopyEvent(@NotNull VirtualFile original, @NotNull VirtualFile newParent) {
    myFile = original;
    myNewParent = newParent;
  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @NotNull
  public VirtualFile getNewParent() {
    return myNewParent;
  }
}
