/*
 * Answers whether a file of a fixed name sits in a directory of a given name within a search
 * scope. Each subclass instance is registered as a file-based index extension and is found again
 * by its ID among those extensions. The check itself scans the FilenameIndex files with that name
 * and compares their parent directory names.
 */
package com.selradex.index;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.ID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Indexes the files of one name by the name of their parent directory.
 */
public abstract class GoFileParentsIndex {
  private static final ExtensionPointName<Object> EP_NAME = ExtensionPointName.create("com.intellij.fileBasedIndex");

  @NotNull private final ID<String, Void> myName;
  @NotNull private final String myFileName;

  protected GoFileParentsIndex(@NotNull ID<String, Void> name, @NotNull String fileName) {
    myName = name;
    myFileName = fileName;
  }

  /**
   * Whether some file of the index's name in the scope lies in a directory named parentDirName.
   */
  public static boolean contains(@NotNull ID<String, Void> indexId, @NotNull String parentDirName, @NotNull GlobalSearchScope scope) {
    GoFileParentsIndex index = findIndex(indexId);
    // An unregistered ID, or a scope without a project, gives false rather than an error.
    if (index == null || scope.getProject() == null) return false;
    for (VirtualFile file : FilenameIndex.getVirtualFilesByName(scope.getProject(), index.myFileName, scope)) {
      VirtualFile parent = file.getParent();
      if (parent != null && parentDirName.equals(parent.getName())) return true;
    }
    return false;
  }

  @Nullable
  private static GoFileParentsIndex findIndex(@NotNull ID<String, Void> indexId) {
    for (Object extension : EP_NAME.getExtensionList()) {
      // The list is typed as Object and may hold other index classes, so the instanceof test
      // guards the cast.
      if (extension instanceof GoFileParentsIndex && ((GoFileParentsIndex)extension).myName.equals(indexId)) {
        return (GoFileParentsIndex)extension;
      }
    }
    return null;
  }
}
