// Stand-in for the IntelliJ Platform class VFileDeleteEvent: a file or directory is deleted.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileDeleteEvent(@NotNull VirtualFile file) {
    myFile = file;
  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myFile;
  }
}
