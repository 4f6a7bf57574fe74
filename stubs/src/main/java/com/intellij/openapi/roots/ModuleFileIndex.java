// Stand-in for the IntelliJ Platform class ModuleFileIndex: tells whether a file belongs to a module, the one with the nearest content root that holds it.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class ModuleFileIndex {
  private final Module myModule;

  ModuleFileIndex(@NotNull Module module) {
    myModule = module;
  }

  public boolean isInContent(@NotNull VirtualFile file) {
    return ModuleUtilCore.findModuleForFile(file, myModule.getProject()) == myModule;
  }
}
