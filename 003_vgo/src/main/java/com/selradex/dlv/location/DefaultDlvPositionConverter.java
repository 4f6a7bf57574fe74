package com.selradex.dlv.location;

import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a local file to the only remote path ending with its path inside a GOPATH root, else to its
 * own path; remote paths are looked up as local paths.
 */
public class DefaultDlvPositionConverter implements DlvPositionConverter {
  @NotNull protected final Project myProject;
  @NotNull protected final Set<String> myRemotePaths;

  public DefaultDlvPositionConverter(@NotNull Project project, @NotNull Set<String> remotePaths) {
    myProject = project;
    myRemotePaths = remotePaths;
  }

  @Nullable
  @Override
  public String toRemotePath(@NotNull VirtualFile localFile) {
    Collection<VirtualFile> goPathRoots = GoSdkUtil.getGoPathRoots(myProject, GoUtil.module(myProject, localFile));
    String remotePath = findUniqueRemotePathBySuffix(stripRootPrefix(goPathRoots, localFile));
    return remotePath != null ? remotePath : localFile.getPath();
  }

  @Nullable
  @Override
  public VirtualFile toLocalFile(@NotNull String remotePath) {
    return LocalFileSystem.getInstance().findFileByPath(remotePath);
  }

  /**
   * @return the only remote path that ends with the suffix, or null when none or several do
   */
  @Nullable
  protected String findUniqueRemotePathBySuffix(@NotNull String suffix) {
    String result = null;
    for (String remotePath : myRemotePaths) {
      if (remotePath.endsWith(suffix)) {
        if (result != null) {
          return null;
        }
        result = remotePath;
      }
    }
    return result;
  }

  /**
   * @return the path of the file relative to the first root that holds it, else the file's path
   */
  @NotNull
  protected static String stripRootPrefix(@NotNull Collection<VirtualFile> roots, @NotNull VirtualFile file) {
    for (VirtualFile root : roots) {
      String relativePath = VfsUtilCore.getRelativePath(file, root, '/');
      if (relativePath != null) {
        return relativePath;
      }
    }
    return file.getPath();
  }
}
