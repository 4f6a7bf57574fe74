// Stand-in for the IntelliJ Platform class LocalVirtualFile: a local file or directory, one instance per path, kept by LocalFileSystem.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalVirtualFile extends VirtualFile {
  private final LocalFileSystem myFileSystem;
  private final boolean myDirectory;
  volatile String myPath;
  volatile boolean myValid = true;
  volatile long myModificationStamp;
  long myDiskStamp;
  long myDiskLength;
  /**
   * Names of the children as last seen by the VFS; null until first asked for (then refresh compares them with the disk).
   */
  @Nullable Set<String> myKnownChildren;

  LocalVirtualFile(@NotNull LocalFileSystem fileSystem, @NotNull String path, boolean directory) {
    myFileSystem = fileSystem;
    myPath = path;
    myDirectory = directory;
    myModificationStamp = LocalFileSystem.nextStamp();
    snapshotDiskState();
  }

  void snapshotDiskState() {
    File file = getIoFile();
    myDiskStamp = LocalFileSystem.diskStamp(file);
    myDiskLength = file.length();
  }

  @NotNull
  File getIoFile() {
    return new File(myPath);
  }

  @NotNull
  @Override
  public String getName() {
    int slash = myPath.lastIndexOf('/');
    return myPath.substring(slash + 1);
  }

  @NotNull
  @Override
  public String getPath() {
    return myPath;
  }

  @Nullable
  @Override
  public VirtualFile getParent() {
    int slash = myPath.lastIndexOf('/');
    if (slash < 0 || myPath.equals("/")) return null;
    return myFileSystem.findFileByPath(slash == 0 ? "/" : myPath.substring(0, slash));
  }

  @Override
  public boolean isDirectory() {
    return myDirectory;
  }

  @Override
  public boolean isValid() {
    return myValid;
  }

  @Override
  public VirtualFile @NotNull [] getChildren() {
    if (!myDirectory || !myValid) return EMPTY_ARRAY;
    List<VirtualFile> children = new ArrayList<>();
    for (String name : knownChildren()) {
      VirtualFile child = myFileSystem.findFileByPath(childPath(name));
      if (child != null) children.add(child);
    }
    return children.toArray(EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public VirtualFile findChild(@NotNull String name) {
    if (!myDirectory || !myValid || !knownChildren().contains(name)) return null;
    return myFileSystem.findFileByPath(childPath(name));
  }

  @NotNull
  synchronized Set<String> knownChildren() {
    if (myKnownChildren == null) {
      String[] names = getIoFile().list();
      myKnownChildren = Collections.synchronizedSet(new TreeSet<>(names == null ? List.of() : List.of(names)));
    }
    synchronized (myKnownChildren) {
      return new TreeSet<>(myKnownChildren);
    }
  }

  @NotNull
  String childPath(@NotNull String name) {
    return myPath.equals("/") ? "/" + name : myPath + "/" + name;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() throws IOException {
    return Files.readAllBytes(getIoFile().toPath());
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @NotNull
  @Override
  public VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    return createChild(requestor, name, false);
  }

  @NotNull
  @Override
  public VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    return createChild(requestor, name, true);
  }

  /**
   * This stub ignores the requestor, as delete and move do. In the IntelliJ Platform it travels
   * with the fired event, and listeners read it with getRequestor.
   */
  @NotNull
  private VirtualFile createChild(Object requestor, @NotNull String name, boolean directory) throws IOException {
    File ioFile = new File(getIoFile(), name);
    if (ioFile.exists()) throw new IOException("File already exists: " + ioFile);
    LocalVirtualFile child = myFileSystem.register(childPath(name), directory);
    myFileSystem.fireAndApply(Collections.singletonList(new VFileCreateEvent(this, name, directory)), () -> {
      try {
        if (directory) {
          Files.createDirectory(ioFile.toPath());
        }
        else {
          Files.createFile(ioFile.toPath());
        }
      }
      catch (IOException e) {
        myFileSystem.forget(child);
        throw e;
      }
      myFileSystem.applyCreate(child);
    });
    return child;
  }

  @Override
  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    myFileSystem.fireAndApply(Collections.singletonList(new VFileContentChangeEvent(this)), () -> {
      Files.write(getIoFile().toPath(), content);
      myFileSystem.applyContentChange(this);
    });
  }

  @Override
  public void delete(Object requestor) throws IOException {
    myFileSystem.fireAndApply(Collections.singletonList(new VFileDeleteEvent(this)), () -> {
      deleteRecursively(getIoFile());
      myFileSystem.applyDelete(this);
    });
  }

  private static void deleteRecursively(@NotNull File file) throws IOException {
    File[] children = file.listFiles();
    if (children != null && !Files.isSymbolicLink(file.toPath())) {
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    Files.delete(file.toPath());
  }

  @Override
  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
    File target = new File(newParent.getPath(), getName());
    if (target.exists()) throw new IOException("File already exists: " + target);
    myFileSystem.fireAndApply(Collections.singletonList(new VFileMoveEvent(this, newParent)), () -> {
      Files.move(getIoFile().toPath(), target.toPath());
      myFileSystem.applyMove(this, (LocalVirtualFile)newParent);
    });
  }
}
