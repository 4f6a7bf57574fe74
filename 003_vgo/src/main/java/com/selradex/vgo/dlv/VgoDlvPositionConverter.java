/*
 * Maps source positions between local IDE files and the paths a Delve debugger reports, for
 * projects that use Go modules, falling back to the inherited default mapping when no module-based
 * match is found. toRemotePath first tries the file's path relative to its module root, as an
 * exact remote path or a unique suffix of one. It drops that match when a file at the same
 * relative path under another module root fits the remote path at least as well, then retries with
 * the path stripped of GOPATH roots. Files outside any registered module are looked up under the
 * user-defined dependencies root or a GOPATH pkg/mod cache. toLocalFile goes the other way,
 * reading the remote path's first segment as a module root directory name.
 */
package com.selradex.vgo.dlv;

import com.selradex.dlv.DlvVm;
import com.selradex.dlv.location.DefaultDlvPositionConverter;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDlvPositionConverter extends DefaultDlvPositionConverter {
  /**
   * When null, the module is resolved per file in toRemotePath, and toLocalFile searches every Go
   * module of the project instead.
   */
  @Nullable
  private final Module myModule;

  public VgoDlvPositionConverter(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remotePaths) {
    super(project, remotePaths);
    myModule = module;
  }

  @Override
  @Nullable
  public String toRemotePath(@NotNull VirtualFile localFile) {
    String localFilePath = localFile.getPath();
    Module module = myModule != null ? myModule : GoUtil.module(myProject, localFile);
    VgoModule vgoModule = module != null ? VgoModulesRegistry.getInstance(myProject).findVgoModule(module, localFile) : null;
    if (vgoModule != null) {
      VirtualFile moduleRoot = vgoModule.getRoot();
      String pathRelativeToModuleRoot = VfsUtilCore.getRelativePath(localFile, moduleRoot, '/');
      // first try to match by path from module root
      if (pathRelativeToModuleRoot != null) {
        // Remote paths may be recorded with or without a leading slash, so both forms are tried:
        // relative "cmd/main.go" matches a remote "cmd/main.go" or "/cmd/main.go".
        String slashPath = "/" + pathRelativeToModuleRoot;
        // first try to find exact remote path
        if (myRemotePaths.contains(pathRelativeToModuleRoot)) {
          DlvVm.LOG.debug("Path from module root matches remote path " + pathRelativeToModuleRoot);
          return pathRelativeToModuleRoot;
        }
        else if (myRemotePaths.contains(slashPath)) {
          DlvVm.LOG.debug("Path from module root matches remote path " + slashPath);
          return slashPath;
        }

        // then try to find matching remote path by unique ending
        String remotePath = findUniqueRemotePathBySuffix(pathRelativeToModuleRoot);
        // Only when the bare relative path gives no suffix match is the slash-prefixed form tried.
        if (remotePath == null) {
          remotePath = findUniqueRemotePathBySuffix(slashPath);
        }
        if (remotePath != null) {
          DlvVm.LOG.debug("Path from module root matches remote path " + remotePath);
          // A non-null alternative makes the mapping ambiguous, so it is not returned and control
          // falls through to the GOPATH attempt below.
          VirtualFile alternativeMatch = getAlternativeMatch(localFile, moduleRoot, pathRelativeToModuleRoot, remotePath);
          if (alternativeMatch == null) {
            return remotePath;
          }
          DlvVm.LOG.debug("Several files can be mapped to remote path " + remotePath + ": " + localFilePath + ", " +
                          alternativeMatch.getPath());
        }
        else {
          DlvVm.LOG.debug("Cannot find unique remote path with suffix " + pathRelativeToModuleRoot);
        }
      }
      // then try to match by path from GOPATH root
      String remotePath = findUniqueRemotePathBySuffix(stripGoPathsPrefix(myProject, localFile));
      // Also reached when the module-root match was missing or ambiguous; the path stripped of
      // GOPATH roots is matched by suffix alone, with no ambiguity check.
      if (remotePath != null) {
        return remotePath;
      }
    }
    else {
      // Either no IDE module was found for the file, or the registry has no Go module containing
      // it, so dependency caches are searched instead.
      DlvVm.LOG.debug("Cannot find go module for " + localFilePath + " in the project, check module cache");
      String remotePath = mapFileFromGoPathModuleCache(localFile);
      if (remotePath != null) {
        return remotePath;
      }
      DlvVm.LOG.debug("Cannot find mapping in module cache");
    }

    // Every mapping attempt failed, so the inherited default mapping decides.
    return super.toRemotePath(localFile);
  }

  @Nullable
  private VirtualFile getAlternativeMatch(@NotNull VirtualFile localFile, @NotNull VirtualFile moduleRoot,
                                          @NotNull String pathRelativeToModuleRoot, @NotNull String remotePath) {
    String localPath = localFile.getPath();
    Collection<VgoModule> modules = VgoModulesRegistry.getInstance(myProject).getModules();
    // Roots of all registered modules in the project, not only those of the file's own module.
    List<VirtualFile> roots = ContainerUtil.map(modules, VgoModule::getRoot);
    for (VirtualFile root : roots) {
      if (!root.equals(moduleRoot)) {
        VirtualFile alternativeFile = root.findFileByRelativePath(pathRelativeToModuleRoot);
        // Ties count as ambiguous. With remote "/src/m2/pkg/x.go", local "/w/m1/pkg/x.go" shares 9
        // trailing characters ("/pkg/x.go") and the alternative "/w/m2/pkg/x.go" shares 12
        // ("/m2/pkg/x.go"), so the alternative is returned.
        if (alternativeFile != null &&
            StringUtil.commonSuffixLength(alternativeFile.getPath(), remotePath) >= StringUtil.commonSuffixLength(localPath, remotePath)) {
          return alternativeFile;
        }
      }
    }
    return null;
  }

  @Nullable
  private String mapFileFromGoPathModuleCache(@NotNull VirtualFile localFile) {
    // The user-defined root is checked first, and when it contains the file its result is returned
    // even if null; GOPATH caches are then not consulted.
    VirtualFile userDefinedRoot = VgoUtil.getUserDefinedDependenciesRoot(myProject);
    if (userDefinedRoot != null && VfsUtilCore.isAncestor(userDefinedRoot, localFile, false)) {
      return findUniqueRemotePath(userDefinedRoot, localFile);
    }

    for (Module module : GoSdkUtil.getGoModules(myProject)) {
      Collection<VirtualFile> goPathRoots = GoSdkUtil.getGoPathRoots(myProject, module);
      for (VirtualFile goPathRoot : goPathRoots) {
        VirtualFile pkgDir = goPathRoot.findChild("pkg");
        // Only a pkg/mod directory directly under a GOPATH root counts as the module cache.
        VirtualFile pkgModDir = (pkgDir != null && pkgDir.isDirectory()) ? pkgDir.findChild("mod") : null;
        if (pkgModDir != null && VfsUtilCore.isAncestor(pkgModDir, localFile, false)) {
          // The path is stripped of the GOPATH root itself, not of pkg/mod, and the first GOPATH
          // root whose cache contains the file decides.
          return findUniqueRemotePath(goPathRoot, localFile);
        }
      }
    }
    return null;
  }

  @Nullable
  private String findUniqueRemotePath(@NotNull VirtualFile root, @NotNull VirtualFile localFile) {
    String relativePath = stripRootPrefix(Collections.singleton(root), localFile);
    return findUniqueRemotePathBySuffix(relativePath);
  }

  @NotNull
  private static String stripGoPathsPrefix(@NotNull Project project, @NotNull VirtualFile file) {
    return stripRootPrefix(GoSdkUtil.getGoPathRoots(project, GoUtil.module(project, file)), file);
  }

  @Override
  @Nullable
  public VirtualFile toLocalFile(@NotNull String remotePath) {
    // With a fixed module only that module is searched; otherwise Go modules are tried in order
    // and the first local file found wins.
    if (myModule != null) {
      VirtualFile localFile = toLocalFile(remotePath, myModule);
      if (localFile != null) return localFile;
    }
    else {
      for (Module module : GoSdkUtil.getGoModules(myProject)) {
        VirtualFile localFile = toLocalFile(remotePath, module);
        if (localFile != null) return localFile;
      }
    }
    return super.toLocalFile(remotePath);
  }

  @Nullable
  private VirtualFile toLocalFile(@NotNull String remotePath, @NotNull Module module) {
    for (VgoModule vgoModule : VgoModulesRegistry.getInstance(myProject).getModules(module)) {
      VirtualFile root = vgoModule.getRoot();
      // Only the root's directory name is compared. For a root named "mymod", remote
      // "/mymod/pkg/a.go" gives prefix "/mymod/" and "pkg/a.go" is looked up under the root;
      // remote "mymod/pkg/a.go" gives prefix "mymod/".
      String prefix = (StringUtil.startsWithChar(remotePath, '/') ? "/" : "") + root.getName() + '/';
      if (remotePath.startsWith(prefix)) {
        VirtualFile localFile = root.findFileByRelativePath(StringUtil.trimStart(remotePath, prefix));
        if (localFile != null) {
          return localFile;
        }
      }
    }
    return null;
  }
}
