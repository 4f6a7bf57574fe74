/*
 * Translates between local files and the paths a Delve debugger reports, for files that live
 * inside vgo modules. toRemotePath finds the file's vgo module and matches its module-relative
 * path against the known remote paths, while toLocalFile resolves a remote path by its leading
 * module-root directory name. Both defer to the parent converter when no vgo module gives a match.
 */
package com.selradex.vgo.dlv;

import com.selradex.dlv.location.DefaultDlvPositionConverter;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDlvPositionConverter extends DefaultDlvPositionConverter {

  /**
   * When null, the module is looked up per file in toRemotePath and every Go module is searched in
   * toLocalFile.
   */
  @Nullable private final Module myModule;

  public VgoDlvPositionConverter(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remotePaths) {
    super(project, remotePaths);
    myModule = module;
  }

  @Nullable
  @Override
  public String toRemotePath(@NotNull VirtualFile localFile) {
    Module module = myModule != null ? myModule : GoUtil.module(myProject, localFile);
    VgoModule vgoModule = module != null ? VgoModulesRegistry.getInstance(myProject).findVgoModule(module, localFile) : null;
    
    if (vgoModule != null) {
      VirtualFile moduleRoot = vgoModule.getRoot();
      String pathRelativeToModuleRoot = VfsUtilCore.getRelativePath(localFile, moduleRoot, '/');
      if (pathRelativeToModuleRoot != null) {
        String slashPath = "/" + pathRelativeToModuleRoot;
        // Exact matches are tried first, without and then with a leading slash, e.g. "pkg/x.go"
        // then "/pkg/x.go", before any suffix search.
        if (myRemotePaths.contains(pathRelativeToModuleRoot)) return pathRelativeToModuleRoot;
        if (myRemotePaths.contains(slashPath)) return slashPath;
        
        String remotePath = findUniqueRemotePathBySuffix(pathRelativeToModuleRoot);
        if (remotePath != null) return remotePath;
        
        remotePath = findUniqueRemotePathBySuffix(slashPath);
        if (remotePath != null) return remotePath;
      }
      
      // Also reached when the file is not under the module root; the path is tried once more with
      // its GOPATH root prefix removed.
      String remotePath = findUniqueRemotePathBySuffix(stripGoPathsPrefix(myProject, localFile));
      if (remotePath != null) return remotePath;
    }
    return super.toRemotePath(localFile);
  }

  @NotNull
  private static String stripGoPathsPrefix(@NotNull Project project, @NotNull VirtualFile file) {
    return stripRootPrefix(GoSdkUtil.getGoPathRoots(project, GoUtil.module(project, file)), file);
  }

  @Nullable
  @Override
  public VirtualFile toLocalFile(@NotNull String remotePath) {
    // With a fixed module only that module is searched, and a miss goes straight to the parent
    // converter rather than to the other modules.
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
      // remote paths are expected to start with the module root directory name
      String prefix = (StringUtil.startsWithChar(remotePath, '/') ? "/" : "") + root.getName() + "/";
      if (remotePath.startsWith(prefix)) {
        VirtualFile localFile = root.findFileByRelativePath(StringUtil.trimStart(remotePath, prefix));
        if (localFile != null) return localFile;
      }
    }
    return null;
  }
}
