// Stand-in for the IntelliJ Platform class LightVirtualFile: a file kept in memory only.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final CharSequence myContent;
  private final long myModificationStamp = System.nanoTime();

  public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) {
    myName = name;
    myContent = content;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public String getPath() {
    return "/" + myName;
  }

  @Nullable
  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public VirtualFile @NotNull [] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() {
    // This stub always encodes as UTF-8, while the IntelliJ Platform encodes with the file's
    // charset.
    return myContent.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @NotNull
  @Override
  public String getUrl() {
    return "mock://" + getPath();
  }
}
