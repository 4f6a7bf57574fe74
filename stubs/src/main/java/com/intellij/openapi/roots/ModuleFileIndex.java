// Stand-in for the IntelliJ Platform class ModuleFileIndex: tells whether a file lies under a content root of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class ModuleFileIndex {
  private final Module myModule;

  ModuleFileIndex(@NotNull Module module) {
    myModule = module;
  }

  public boolean isInContent(@NotNull VirtualFile file) {
    String path = file.getPath();
    for (String root : myModule.getContentRootPaths()) {
      if (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/")) return true;
    }
    return false;
  }
}
