/*
 * Watches batches of file-system events for go.mod files that still exist and, when the integrator
 * says it is worth trying, asks the user to enable module integration. Stopping the advertiser
 * also hides the integrator's notifications.
 */
package com.selradex.vgo.configuration;

import com.selradex.tools.GoExternalToolAdvertiserBase;
import com.selradex.vgo.VgoUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VgoAdvertiser extends GoExternalToolAdvertiserBase {
  @NotNull private final VgoIntegrator myIntegrator;

  public VgoAdvertiser(@NotNull Project project, @NotNull VgoIntegrator integrator) {
    super(project);
    myIntegrator = integrator;
  }

  @Override
  public void after(@NotNull List<? extends VFileEvent> events) {
    for (VFileEvent event : events) {
      // Lets a cancelled batch stop between events.
      ProgressManager.checkCanceled();
      VirtualFile file = event.getFile();
      // exists() drops events for files that were deleted.
      if (VgoUtil.isGoModFile(file) && file.exists() && myIntegrator.shouldTryToEnableIntegration()) {
        // The prompt is queued with invokeLater to run later on the UI thread rather than inside
        // this listener call.
        ApplicationManager.getApplication().invokeLater(myIntegrator::askToEnableIntegrationManually);
        // At most one prompt per batch, because the loop stops at the first match.
        return;
      }
    }
  }

  @Override
  public void stop() {
    super.stop();
    myIntegrator.hideNotifications();
  }
}
