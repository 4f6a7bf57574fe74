// Stand-in for the IntelliJ Platform class ScratchUtil: tells scratch files: files under the host's scratch folder.
package com.intellij.ide.scratch;

import com.intellij.openapi.components.impl.StateStore;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.Nullable;

public final class ScratchUtil {
  private ScratchUtil() {
  }

  public static boolean isScratch(@Nullable VirtualFile file) {
    if (file == null) return false;
    String property = System.getProperty("idea.scratch.path");
    Path root = (property != null ? Paths.get(property) : StateStore.getConfigDir().resolve("scratches")).toAbsolutePath().normalize();
    return Paths.get(file.getPath()).toAbsolutePath().normalize().startsWith(root);
  }
}
