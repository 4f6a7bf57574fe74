/*
 * Holds one project-level Go library setting, whether the whole GOPATH is indexed. The platform
 * saves it in the workspace file and loads it back through getState and loadState.
 */
package com.selradex.project;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@Service
@State(
  name = "GoLibraries",
  storages = @Storage(StoragePathMacros.WORKSPACE_FILE)
)
public final class GoProjectLibrariesService implements PersistentStateComponent<GoProjectLibrariesService.LibrariesState> {
  @NotNull private LibrariesState myState = new LibrariesState();

  @NotNull
  public static GoProjectLibrariesService getInstance(@NotNull Project project) {
    return project.getService(GoProjectLibrariesService.class);
  }

  public void setIndexEntireGopath(boolean indexEntireGopath) {
    myState.indexEntireGopath = indexEntireGopath;
  }

  @NotNull
  @Override
  public LibrariesState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull LibrariesState state) {
    // Replaces the state object, so later setIndexEntireGopath calls write into the loaded one.
    myState = state;
  }

  public static class LibrariesState {
    /**
     * True until a saved state or the setter says otherwise.
     */
    public boolean indexEntireGopath = true;
  }
}
