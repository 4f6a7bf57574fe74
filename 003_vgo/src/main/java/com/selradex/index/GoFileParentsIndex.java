package com.selradex.index;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.ID;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

/**
 * Indexes the files of one name by the name of their parent directory.
 */
public abstract class GoFileParentsIndex {
  private static final Map<ID<String, Void>, GoFileParentsIndex> ourIndexes = new ConcurrentHashMap<>();

  @NotNull private final ID<String, Void> myName;
  @NotNull private final String myFileName;

  protected GoFileParentsIndex(@NotNull ID<String, Void> name, @NotNull String fileName) {
    myName = name;
    myFileName = fileName;
  }

  @NotNull
  public ID<String, Void> getName() {
    return myName;
  }

  @NotNull
  public String getFileName() {
    return myFileName;
  }

  /**
   * Whether some file of the index's name in the scope lies in a directory named parentDirName.
   */
  public static boolean contains(@NotNull ID<String, Void> indexId, @NotNull String parentDirName, @NotNull GlobalSearchScope scope) {
    GoFileParentsIndex index = findIndex(indexId);
    if (index == null || scope.getProject() == null) return false;
    for (VirtualFile file : FilenameIndex.getVirtualFilesByName(scope.getProject(), index.myFileName, scope)) {
      VirtualFile parent = file.getParent();
      if (parent != null && parentDirName.equals(parent.getName())) return true;
    }
    return false;
  }

  @Nullable
  private static GoFileParentsIndex findIndex(@NotNull ID<String, Void> indexId) {
    GoFileParentsIndex index = ourIndexes.get(indexId);
    if (index != null) return index;
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.fileBasedIndex")) {
      Object instance = PluginManagerCore.newInstance(element.getAttribute("implementation"), null);
      if (instance instanceof GoFileParentsIndex && ((GoFileParentsIndex)instance).myName.equals(indexId)) {
        ourIndexes.put(indexId, (GoFileParentsIndex)instance);
        return (GoFileParentsIndex)instance;
      }
    }
    return null;
  }
}
