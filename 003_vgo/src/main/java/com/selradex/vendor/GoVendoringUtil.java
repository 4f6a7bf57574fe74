/*
 * Tells whether a file lies under a vendor directory of its module, which vendor directory that
 * is, and whether the module's SDK is new enough to use vendoring.
 */
package com.selradex.vendor;

import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVendoringUtil {
  public static final String VENDOR = "vendor";

  public static boolean isVendoredFile(@NotNull VirtualFile file, @NotNull Module module) {
    return findVendorDirForFile(file, module) != null;
  }

  /**
   * The outermost `vendor` directory above the file inside the module content, e.g. `<root>/vendor`
   * for `<root>/vendor/example.com/a/vendor/b/b.go`.
   */
  @Nullable
  public static VirtualFile findVendorDirForFile(@NotNull VirtualFile file, @NotNull Module module) {
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
      // Content roots that do not strictly contain the file are skipped.
      if (!VfsUtilCore.isAncestor(contentRoot, file, true)) continue;
      VirtualFile result = null;
      // Walks up from the parent and stops before the content root, overwriting result at each
      // match, so the match nearest the root wins; a content root that is itself named vendor is
      // never returned.
      for (VirtualFile directory = file.getParent(); directory != null && !directory.equals(contentRoot); directory = directory.getParent()) {
        if (VENDOR.equals(directory.getName())) {
          result = directory;
        }
      }
      // The first content root with a match decides the result.
      if (result != null) return result;
    }
    return null;
  }

  /**
   * Vendor directories take part in resolution since Go 1.6.
   */
  public static boolean isVendoringEnabled(@Nullable Module module) {
    // A null module gives false.
    return module != null && GoSdkService.getInstance(module.getProject()).getSdk(module).getMajorVersion().isAtLeast(GoSdkVersion.GO_1_6);
  }
}
