package com.selradex.dlv.location;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps local files to the file paths Delve reports for the debugged binary, and back.
 */
public interface DlvPositionConverter {
  @Nullable
  String toRemotePath(@NotNull VirtualFile localFile);

  @Nullable
  VirtualFile toLocalFile(@NotNull String remotePath);

  /**
   * Remembers the mappings a converter found, in both directions; a failed lookup is asked again.
   */
  class Caching implements DlvPositionConverter {
    @NotNull private final DlvPositionConverter myDelegate;
    @NotNull private final Map<VirtualFile, String> myRemotePaths = new ConcurrentHashMap<>();
    @NotNull private final Map<String, VirtualFile> myLocalFiles = new ConcurrentHashMap<>();

    public Caching(@NotNull DlvPositionConverter delegate) {
      myDelegate = delegate;
    }

    @Nullable
    @Override
    public String toRemotePath(@NotNull VirtualFile localFile) {
      return myRemotePaths.computeIfAbsent(localFile, myDelegate::toRemotePath);
    }

    @Nullable
    @Override
    public VirtualFile toLocalFile(@NotNull String remotePath) {
      return myLocalFiles.computeIfAbsent(remotePath, myDelegate::toLocalFile);
    }
  }
}
