/*
 * Finds Go module roots (directories holding a go.mod file) and maps a file to the registered
 * module and dependency it belongs to. It also works out where downloaded dependencies live on
 * disk and runs go get. Root detection first asks a file-parents index keyed by directory name,
 * then confirms a go.mod child; walking up the parents with that test is how files are mapped to
 * modules. Mapping tries SDK files, scratch files, the nearest module root and finally dependency
 * roots, in that order, and each step consults the project's VgoModulesRegistry.
 */
package com.selradex.vgo;

import com.selradex.index.GoFileParentsIndex;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoExecutor;
import com.selradex.vendor.GoVendorDirectoriesCollector;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.imports.VgoScratchFileService;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.ID;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("OverlyComplexClass")
public class VgoUtil {

  /**
   * Index registered under NAME and built for files named go.mod; isVgoModuleInner queries it by
   * directory name before touching the file system.
   */
  public static class VgoFileParentsIndex extends GoFileParentsIndex {
    @NotNull public static final ID<String, Void> NAME = ID.create("go.vgo.module.parent");

    public VgoFileParentsIndex() {
      super(NAME, GO_MOD);
    }
  }

  @NotNull public static final String GO_MOD = "go.mod";

  /**
   * Rejects null, non-directories and anything inside a vendor tree of the module before the index
   * check, so vendored copies of modules never count as module roots.
   */
  @Contract("_, null -> false")
  public static boolean isVgoModule(@NotNull Module module, @Nullable VirtualFile directory) {
    return directory != null
           && directory.isDirectory()
           && !(GoVendoringUtil.isVendoredFile(directory, module))
           && isVgoModuleInner(directory, module.getModuleContentScope());
  }

  private static boolean isVgoModuleInner(@NotNull VirtualFile directory, @NotNull GlobalSearchScope scope) {
    // The index acts as a pre-filter keyed only by the directory's name. A false result ends the
    // check with no child lookup, while a true one still needs the go.mod child confirmed below.
    boolean mayHaveModFile = GoFileParentsIndex.contains(VgoFileParentsIndex.NAME, directory.getName(), scope);
    if (!mayHaveModFile) return false;

    VirtualFile modFile = directory.findChild(GO_MOD);
    // A directory that happens to be named go.mod does not make its parent a module root.
    return modFile != null && !modFile.isDirectory();
  }

  @Contract("_, _, null -> null")
  @Nullable
  public static VirtualFile findParentModuleRoot(@NotNull GlobalSearchScope scope, @Nullable Module module,
                                                 @Nullable VirtualFile file) {
    if (file == null) return null;
    // When the file lies under a vendor directory of the module, the walk starts at that vendor
    // directory's parent, skipping go.mod files of vendored packages; for /p/a/vendor/x/y.go with
    // vendor /p/a/vendor, the first candidate is /p/a. With no module or vendor directory, the
    // file itself is the first candidate.
    VirtualFile start = Optional.ofNullable(module)
      .map(m -> GoVendoringUtil.findVendorDirForFile(file, m))
      .map(VirtualFile::getParent)
      .orElse(file);
    // Returns the nearest qualifying ancestor, so nested modules win over the modules that enclose
    // them.
    for (VirtualFile parent = start; parent != null; parent = parent.getParent()) {
      if (isVgoModuleInner(parent, scope)) return parent;
    }
    return null;
  }

  public static boolean isGoModFile(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && GO_MOD.equals(file.getName());
  }

  @Nullable
  public static VirtualFile getDependenciesRoot(@NotNull final Project project, @Nullable Module module) {
    VirtualFile firstGoPath = ContainerUtil.getFirstItem(GoSdkUtil.getGoPathRoots(project, module));
    if (firstGoPath != null) {
      // Only the first GOPATH root is used, and its pkg/mod child is returned only if the VFS
      // already knows it.
      File file = new File(VfsUtilCore.virtualToIoFile(firstGoPath), "pkg/mod");
      VirtualFile dependenciesRoot = VfsUtil.findFileByIoFile(file, false);
      if (dependenciesRoot != null) {
        return dependenciesRoot;
      }
      // The directory is missing from the VFS, so an asynchronous, non-recursive refresh is queued
      // on the UI thread. This call still falls back below, and a later call may find the
      // directory.
      ApplicationManager.getApplication()
        .invokeLater(() -> LocalFileSystem.getInstance().refreshIoFiles(Collections.singleton(file), true, false, null));
    }
    VirtualFile firstGoPathSrc = ContainerUtil.getFirstItem(GoSdkUtil.getGoPathSources(project, module, true));
    // The fallback is the child named mod of the first entry from getGoPathSources, or null if
    // there is no entry or it is no longer valid.
    return firstGoPathSrc != null && firstGoPathSrc.isValid() ? firstGoPathSrc.findChild("mod") : null;
  }

  /**
   * The module cache set in the project's Go modules environment: GOMODCACHE, else the first GOPATH
   * entry's pkg/mod.
   */
  @Nullable
  public static VirtualFile getUserDefinedDependenciesRoot(@NotNull Project project) {
    Map<String, String> environment = VgoProjectSettings.getInstance(project).getEnvironment();
    // nullize turns an empty value into null, so an empty GOMODCACHE falls through to GOPATH.
    String modCache = StringUtil.nullize(environment.get("GOMODCACHE"));
    String goPath = StringUtil.nullize(environment.get("GOPATH"));
    if (modCache == null && goPath != null) {
      // Only the first GOPATH entry counts: with GOPATH "/a:/b" and a Unix path separator, the
      // cache becomes "/a/pkg/mod".
      modCache = goPath.split(File.pathSeparator)[0] + "/pkg/mod";
    }
    return modCache != null ? LocalFileSystem.getInstance().findFileByPath(PathUtil.toSystemIndependentName(modCache)) : null;
  }

  @Nullable
  public static Pair.NonNull<VgoModule, VgoDependency> findModuleAndDependencyOfFile(@NotNull Project project,
                                                                           @NotNull VirtualFile contextFile) {
    // Resolves the file's IDE module, which may be null, then delegates to the overload.
    return findModuleAndDependencyOfFile(project, ModuleUtilCore.findModuleForFile(contextFile, project), contextFile);
  }

  @Nullable
  public static Pair.NonNull<VgoModule, VgoDependency> findModuleAndDependencyOfFile(@NotNull Project project, @Nullable Module module,
                                                                           @NotNull VirtualFile contextFile) {
    // Files in the Go SDK belong to no module or dependency.
    if (GoSdkUtil.isInSdk(project, module, contextFile)) return null;

    // Scratch files sit outside any module tree, so they are matched to a registered module by
    // their recorded import path. A matched module is paired with itself as its own dependency.
    if (ScratchUtil.isScratch(contextFile)) {
      String importPath = VgoScratchFileService.getInstance(project).getImportPath(contextFile);
      if (importPath != null) {
        for (VgoModule vgoModule : VgoModulesRegistry.getInstance(project).getModules()) {
          if (importPath.equals(vgoModule.getImportPath())) return Pair.createNonNull(vgoModule, vgoModule);
        }
      }
    }

    // The search uses the whole project scope, not only the module content scope that isVgoModule
    // uses.
    VirtualFile moduleRoot = findParentModuleRoot(GlobalSearchScope.allScope(project), module, contextFile);
    if (moduleRoot != null) {
      // A root registered as a module of this IDE module means the file is in the module's own
      // code.
      VgoModule vgoModule = module != null ? VgoModulesRegistry.getInstance(project).findVgoModuleByRoot(module, moduleRoot) : null;
      if (vgoModule != null) return Pair.createNonNull(vgoModule, vgoModule);

      // Once a module root is found, the result comes only from dependency paths, and a null here
      // skips the dependency-root scan below.
      return findModuleAndDependencyOfFileByModuleRoot(project, moduleRoot);
    }

    // Last resort for files with no go.mod ancestor: the first dependency, in registry order,
    // whose root contains the file or is the file.
    for (VgoModule vgoModule : VgoModulesRegistry.getInstance(project).getModules()) {
      for (VgoDependency dependency : vgoModule.getDependencies()) {
        VirtualFile dependencyRoot = dependency.getRoot();
        if (dependencyRoot != null && VfsUtilCore.isAncestor(dependencyRoot, contextFile, false)) {
          return Pair.createNonNull(vgoModule, dependency);
        }
      }
    }

    return null;
  }

  private static Pair.NonNull<VgoModule, VgoDependency> findModuleAndDependencyOfFileByModuleRoot(@NotNull Project project,
                                                                                             @NotNull VirtualFile moduleRoot) {
    // The path is made system-independent before the findDependencyAt lookup; the first module in
    // registry order with a dependency at that root wins.
    String rootPath = PathUtil.toSystemIndependentName(moduleRoot.getPath());
    for (VgoModule vgoModule : VgoModulesRegistry.getInstance(project).getModules()) {
      VgoDependency dependencyAt = vgoModule.findDependencyAt(rootPath);
      if (dependencyAt != null) return Pair.createNonNull(vgoModule, dependencyAt);
    }
    return null;
  }

  public static void goGetPackage(@NotNull String importPath, @NotNull Project project, @NotNull VgoModule module) {
    // Uses the project SDK; with an invalid SDK nothing runs.
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(null);
    if (!sdk.isValid()) return;

    // Runs go get -v in the module's root directory without recording an undo step.
    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      GoExecutor executor = GoExecutor.in(project, null)
        .disablePty()
        .withPresentableName("go get " + importPath)
        .withParameters("get", "-v", importPath)
        .withWorkDirectory(module.getRoot().getPath())
        .withPrintingOutputAsStatus()
        .showNotifications(false, true);
      // After execution the whole virtual file system is refreshed asynchronously, so newly
      // fetched sources become visible.
      executor.executeWithProgress(true, true, result -> VirtualFileManager.getInstance().asyncRefresh(null));
    });
  }

  public static boolean anyVgoModuleHasVendor(@NotNull Module module) {
    // True when some Go module of this IDE module has its root as the parent of a collected vendor
    // directory, e.g. root /p/a with vendor /p/a/vendor. With no modules or no vendor directories
    // the answer is false.
    Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(module.getProject()).getModules(module);
    Set<VirtualFile> vendors = GoVendorDirectoriesCollector.getInstance(module.getProject()).getVendorDirectories(module);
    Set<VirtualFile> vendorParents = ContainerUtil.map2Set(vendors, vendor -> vendor.getParent());
    return ContainerUtil.exists(vgoModules, vgoModule -> vendorParents.contains(vgoModule.getRoot()));
  }
}
