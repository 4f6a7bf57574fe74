/*
 * Action shown only for a file named go.mod while the Go modules integration setting is on. It
 * asks the status tracker of the file's IDE module to schedule a dependency update for that file.
 */
package com.selradex.vgo.actions;

import com.selradex.vgo.VgoIntegrationManager;
import com.selradex.vgo.VgoStatusTracker;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VgoSyncAction extends DumbAwareAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    // update guarantees a go.mod file, so the data is required here; the module may be null and is
    // passed on unchanged to getTracker.
    VirtualFile file = e.getRequiredData(CommonDataKeys.VIRTUAL_FILE);
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    VgoStatusTracker tracker = VgoIntegrationManager.getInstance(project).getTracker(module);
    // With no tracker, nothing happens.
    if (tracker != null) tracker.scheduleUpdatingDependencies(file);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);

    Project project = e.getProject();
    if (project != null && VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
      if (file != null && "go.mod".equals(file.getName())) {
        return;
      }
    }
    // If any condition fails, the action is hidden and disabled.
    e.getPresentation().setEnabledAndVisible(false);
  }
}
