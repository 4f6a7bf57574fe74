/*
 * Finds the Go packages behind an import path. The registered resolvers are asked first. Without
 * an answer, the path is tried as a directory under the SDK's src directory and then under each
 * GOPATH src directory.
 */
package com.selradex.sdk;

import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPackageUtil {
  /**
   * The first registered import resolver with an answer decides. Without one, the path is looked up
   * in the SDK sources, then in the GOPATH sources.
   */
  @NotNull
  public static Collection<GoPackage> findByImportPath(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                                       @Nullable ResolveState resolveState) {
    for (GoImportResolver resolver : GoImportResolver.EP_NAME.getExtensionList()) {
      Collection<GoPackage> packages = resolver.resolve(importPath, project, module, resolveState);
      if (packages != null) return packages;
    }
    // The SDK root goes first, so a standard library package wins over a GOPATH directory with the
    // same path.
    List<VirtualFile> roots = new ArrayList<>();
    VirtualFile sdkSources = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
    if (sdkSources != null) {
      roots.add(sdkSources);
    }
    // False leaves vendor directories out of this lookup.
    roots.addAll(GoSdkUtil.getGoPathSources(project, module, false));
    Collection<GoPackage> result = new LinkedHashSet<>();
    for (VirtualFile root : roots) {
      // An empty path names no directory. Otherwise, e.g., "net/http" under the SDK's src gives
      // src/net/http.
      VirtualFile directory = importPath.isEmpty() ? null : root.findFileByRelativePath(importPath);
      if (directory != null && directory.isDirectory()) {
        result.addAll(GoPackage.in(PsiManager.getInstance(project).findDirectory(directory), module));
        // The first root whose directory yields at least one package ends the search. A directory
        // with no package lets the next root be tried.
        if (!result.isEmpty()) break;
      }
    }
    return result;
  }
}
