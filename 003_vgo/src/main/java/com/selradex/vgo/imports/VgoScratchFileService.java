/*
 * Keeps an in-memory map from each open scratch file to the module import path chosen for it. One
 * instance exists per project. The banner writes to the map through mapToModule and reads it back
 * through getImportPath. An entry is removed when its file is closed in the editor, so a mapping
 * lasts only while the file is open.
 */
package com.selradex.vgo.imports;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class VgoScratchFileService {

  /**
   * The map is concurrent, so it can be read and written at the same time with no external
   * locking.
   */
  private final Map<VirtualFile, String> myImportPaths;

  @NotNull
  public static VgoScratchFileService getInstance(@NotNull Project project) {
    return project.getService(VgoScratchFileService.class);
  }

  public VgoScratchFileService(@NotNull Project project) {
    myImportPaths = ContainerUtil.newConcurrentMap();
    // The listener is registered in the constructor, so clean-up on close works from the first
    // time the service is used.
    project.getMessageBus().connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        myImportPaths.remove(file);
      }
    });
  }

  /**
   * A null path removes the entry instead of storing null, because a concurrent map cannot hold
   * null values.
   */
  public void mapToModule(@NotNull VirtualFile file, @Nullable String importPath) {
    if (importPath != null) {
      myImportPaths.put(file, importPath);
    }
    else {
      myImportPaths.remove(file);
    }
  }

  @Nullable
  public String getImportPath(@NotNull VirtualFile file) {
    // For example, if scratches/a.go is mapped to a module path, a query for the scratches folder
    // returns that path. If several files beneath it are mapped, the map's iteration order decides
    // which one wins.
    if (file.isDirectory()) {
      // a directory takes the import path of any mapped file beneath it
      for (Map.Entry<VirtualFile, String> entry : myImportPaths.entrySet()) {
        if (VfsUtilCore.isAncestor(file, entry.getKey(), true)) {
          return entry.getValue();
        }
      }
    }
    return myImportPaths.get(file);
  }
}
