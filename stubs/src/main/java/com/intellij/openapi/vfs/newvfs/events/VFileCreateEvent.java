// Stand-in for the IntelliJ Platform class VFileCreateEvent: a file or directory is created; getFile() gives it (existing once applied).
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final boolean myDirectory;

  public VFileCreateEvent(@NotNull VirtualFile file, boolean directory) {
    myFile = file;
    myDirectory = directory;
  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  public boolean isDirectory() {
    return myDirectory;
  }
}
