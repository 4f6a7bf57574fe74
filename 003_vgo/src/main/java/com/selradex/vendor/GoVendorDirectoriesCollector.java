/*
 * Project service that walks each content root of a module depth first and collects every
 * directory named vendor, in the order visited.
 */
package com.selradex.vendor;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Service
public final class GoVendorDirectoriesCollector {
  @NotNull
  public static GoVendorDirectoriesCollector getInstance(@NotNull Project project) {
    return project.getService(GoVendorDirectoriesCollector.class);
  }

  /**
   * Every `vendor` directory in the module's content, nested ones included.
   */
  @NotNull
  public Set<VirtualFile> getVendorDirectories(@NotNull Module module) {
    // LinkedHashSet keeps the order of discovery and drops a directory found twice through
    // overlapping content roots.
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
      collect(contentRoot, result);
    }
    return result;
  }

  private static void collect(@NotNull VirtualFile directory, @NotNull Set<VirtualFile> result) {
    for (VirtualFile child : directory.getChildren()) {
      // Directories whose names start with a dot are skipped together with their whole subtree.
      if (!child.isDirectory() || child.getName().startsWith(".")) continue;
      if (GoVendoringUtil.VENDOR.equals(child.getName())) {
        result.add(child);
      }
      // Recursion continues inside a vendor directory, so nested vendor directories also land in
      // the result.
      collect(child, result);
    }
  }
}
