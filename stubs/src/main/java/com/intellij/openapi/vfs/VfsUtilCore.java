// Stand-in for the IntelliJ Platform class VfsUtilCore: path helpers over virtual files.
package com.intellij.openapi.vfs;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VfsUtilCore {
  @NotNull
  public static File virtualToIoFile(@NotNull VirtualFile file) {
    return new File(file.getPath());
  }

  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile f = strict ? file.getParent() : file; f != null; f = f.getParent()) {
      if (f.equals(ancestor)) return true;
    }
    return false;
  }

  @Nullable
  public static String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder result = new StringBuilder();
    for (VirtualFile f = file; !f.equals(ancestor); f = f.getParent()) {
      if (result.length() > 0) result.insert(0, separator);
      result.insert(0, f.getName());
    }
    return result.toString();
  }
}
