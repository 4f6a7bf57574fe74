/*
 * Reports the version of a Go package for documentation, applying only when module integration is
 * enabled for the project. getVersion walks the package's directories and the first one that
 * resolves to a module and dependency decides the result. That dependency's own version is
 * returned, unless it is itself a module and the directory is vendored inside it. In that case the
 * version comes from the module's declared dependencies, choosing the one with the longest import
 * path that prefixes the package's import path.
 */
package com.selradex.vgo.documentation;

import com.selradex.documentation.GoDocumentationPackageVersionProvider;
import com.selradex.psi.impl.GoPackage;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Comparator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoPackageVersionProvider implements GoDocumentationPackageVersionProvider {
  @Override
  public boolean isApplicable(@NotNull GoPackage goPackage) {
    return VgoProjectSettings.getInstance(goPackage.getProject()).isIntegrationEnabled();
  }

  @Nullable
  @Override
  public String getVersion(@NotNull GoPackage goPackage) {
    Set<VirtualFile> directories = goPackage.getDirectories();
    for (VirtualFile directory : directories) {
      Pair.NonNull<VgoModule, VgoDependency> moduleAndDependency = VgoUtil.findModuleAndDependencyOfFile(goPackage.getProject(), directory);
      // Later directories are not examined once one resolves, even if the helper then returns
      // null.
      if (moduleAndDependency != null) return getVersion(goPackage, directory, moduleAndDependency);
    }
    return null;
  }

  @Nullable
  private static String getVersion(@NotNull GoPackage goPackage,
                                   @NotNull VirtualFile directory,
                                   @NotNull Pair.NonNull<VgoModule, VgoDependency> moduleAndDependency) {
    if (moduleAndDependency.second instanceof VgoModule) {
      // a vendored package inside the module: look up the version among the module's dependencies
      Module module = GoUtil.module(goPackage.getProject(), directory);
      if (module != null && GoVendoringUtil.isVendoredFile(directory, module)) {
        VgoDependency vendoredDependency = findDependency((VgoModule)moduleAndDependency.second, goPackage);
        // A vendored package with no matching declared dependency yields null rather than the
        // module's own version.
        return vendoredDependency != null ? vendoredDependency.getVersion() : null;
      }
    }
    return moduleAndDependency.second.getVersion();
  }

  @Nullable
  private static VgoDependency findDependency(@NotNull VgoModule vgoModule, @NotNull GoPackage goPackage) {
    String importPath = goPackage.getImportPath(true);
    // A null import path gives no dependency. With import path "github.com/a/b/c" and dependencies
    // "github.com/a" and "github.com/a/b", both prefix it and "github.com/a/b" wins as the longer
    // one.
    return importPath == null ? null : vgoModule.getDependencies().stream()
      .filter(d -> importPath.startsWith(d.getImportPath()))
      .max(Comparator.comparingInt(d -> d.getImportPath().length()))
      .orElse(null);
  }
}
