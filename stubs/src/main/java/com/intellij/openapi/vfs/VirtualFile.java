// Stand-in for the IntelliJ Platform class VirtualFile: a file or directory of the host's virtual file system.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  @NotNull
  public abstract String getName();

  @NotNull
  public abstract String getPath();

  @Nullable
  public abstract VirtualFile getParent();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract VirtualFile @NotNull [] getChildren();

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  public abstract long getModificationStamp();

  public boolean exists() {
    return isValid();
  }

  @NotNull
  public String getUrl() {
    return "file://" + getPath();
  }

  @Nullable
  public String getExtension() {
    int dot = getName().lastIndexOf('.');
    return dot < 0 ? null : getName().substring(dot + 1);
  }

  @NotNull
  public FileType getFileType() {
    return FileTypeRegistry.getInstance().getFileTypeByFileName(getName());
  }

  @NotNull
  public Charset getCharset() {
    // Always UTF-8 here, unlike IntelliJ, which uses a stored or configured charset.
    return StandardCharsets.UTF_8;
  }

  @Nullable
  public VirtualFile findChild(@NotNull String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  @Nullable
  public VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  /**
   * This and the four write methods below always throw here; IntelliJ's base class hands them to
   * the file's file system.
   */
  @NotNull
  public VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Cannot create files in " + getPath());
  }

  @NotNull
  public VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Cannot create directories in " + getPath());
  }

  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    throw new IOException("Cannot write " + getPath());
  }

  public void delete(Object requestor) throws IOException {
    throw new IOException("Cannot delete " + getPath());
  }

  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
    throw new IOException("Cannot move " + getPath());
  }

  @Override
  public String toString() {
    return getUrl();
  }
}
