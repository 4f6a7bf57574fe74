// Stand-in for the IntelliJ Platform class VFileContentChangeEvent: the content of a file changed.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFileContentChangeEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileContentChangeEvent(@NotNull VirtualFile file) {
    myFile = file;
  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myFile;
  }
}
