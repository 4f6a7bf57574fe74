// Stand-in for the IntelliJ Platform class ModuleRootManager: the content roots of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(@NotNull Module module) {
    myModule = module;
  }

  @NotNull
  public static ModuleRootManager getInstance(@NotNull Module module) {
    // A new manager comes back on each call, unlike the IntelliJ Platform, which returns the
    // module's own instance, so two results for one module are never the same object.
    return new ModuleRootManager(module);
  }

  @NotNull
  public VirtualFile[] getContentRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (String path : myModule.getContentRootPaths()) {
      VirtualFile root = LocalFileSystem.getInstance().findFileByPath(path);
      if (root != null) roots.add(root);
    }
    return roots.toArray(new VirtualFile[0]);
  }

  @NotNull
  public ModuleFileIndex getFileIndex() {
    return new ModuleFileIndex(myModule);
  }
}
