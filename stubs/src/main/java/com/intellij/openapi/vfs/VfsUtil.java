// Stand-in for the IntelliJ Platform class VfsUtil: finding, creating and refreshing local files.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VfsUtil extends VfsUtilCore {
  @Nullable
  public static VirtualFile findFileByIoFile(@NotNull File file, boolean refreshIfNeeded) {
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    VirtualFile result = fileSystem.findFileByIoFile(file);
    return result == null && refreshIfNeeded ? fileSystem.refreshAndFindFileByIoFile(file) : result;
  }

  @Nullable
  public static VirtualFile createDirectoryIfMissing(@NotNull String directoryPath) throws IOException {
    String path = LocalFileSystem.normalize(directoryPath);
    VirtualFile existing = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    if (existing != null) return existing;
    String parentPath = LocalFileSystem.parentPath(path);
    if (parentPath == null) return null;
    VirtualFile parent = createDirectoryIfMissing(parentPath);
    return parent == null ? null : parent.createChildDirectory(null, new File(path).getName());
  }

  /**
   * This stub ignores reloadChildren and marks nothing dirty; it only refreshes the already known
   * files. The IntelliJ Platform uses the flag when it marks the files dirty before refreshing.
   */
  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    LocalFileSystem.getInstance().refreshFiles(Arrays.asList(files), async, recursive, null);
  }
}
