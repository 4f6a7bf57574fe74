/*
 * Action available for a go.mod file that has a parent directory while the Go modules integration
 * is on. It applies VgoSyncDependencyFix to that directory, passing the file's IDE module and a
 * localized name from GoBundle.
 */
package com.selradex.vgo.actions;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.imports.VgoSyncDependencyFix;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VgoTidyAction extends DumbAwareAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    VirtualFile file = e.getRequiredData(CommonDataKeys.VIRTUAL_FILE);
    VirtualFile parent = file.getParent();
    // Mirrors the parent check in update, since the fix needs the directory.
    if (parent == null) return;

    VgoSyncDependencyFix.applyFix(project, ModuleUtilCore.findModuleForFile(file, project), parent, GoBundle.message("go.settings.modules.sync.dependencies.fix.family.name"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);

    Project project = e.getProject();
    if (project != null && VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
      // Unlike the sync action, this also requires a parent, matching the directory that
      // actionPerformed passes to the fix.
      if (file != null && "go.mod".equals(file.getName()) && file.getParent() != null) {
        return;
      }
    }
    // Otherwise the action is hidden and disabled.
    e.getPresentation().setEnabledAndVisible(false);
  }
}
