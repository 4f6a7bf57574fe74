// Stand-in for the IntelliJ Platform class ModuleManager: the modules of a project; adding one is published as a change of the project's roots.
package com.intellij.openapi.module;

import com.intellij.ProjectTopics;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

@Service
public final class ModuleManager {
  private final List<Module> myModules = new CopyOnWriteArrayList<>();

  @NotNull
  public static ModuleManager getInstance(@NotNull Project project) {
    return project.getService(ModuleManager.class);
  }

  public void addModule(@NotNull Module module) {
    myModules.add(module);
    module.getProject().getMessageBus().syncPublisher(ProjectTopics.PROJECT_ROOTS).rootsChanged(new ModuleRootEvent(module.getProject()));
  }

  @NotNull
  public Module[] getModules() {
    return myModules.toArray(new Module[0]);
  }
}
