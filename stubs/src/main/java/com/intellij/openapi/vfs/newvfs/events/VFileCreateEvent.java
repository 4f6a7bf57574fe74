// Stand-in for the IntelliJ Platform class VFileCreateEvent: a file or directory is created in a parent; getFile() finds it there, so it is null until the change is applied.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;
  private final boolean myDirectory;

  public VFileCreateEvent(@NotNull VirtualFile parent, @NotNull String childName, boolean directory) {
    myParent = parent;
    myChildName = childName;
    myDirectory = directory;
  }

  @Nullable
  @Override
  public VirtualFile getFile() {
    return myParent.findChild(myChildName);
  }

  @NotNull
  public VirtualFile getParent() {
    return myParent;
  }

  @NotNull
  @Override
  public String getPath() {
    return myParent.getPath() + "/" + myChildName;
  }

  public boolean isDirectory() {
    return myDirectory;
  }
}
