/*
 * Base for per-project dependency manager integrations. At startup, Starter searches for each
 * integrator's files in a background read action. If a file qualifies, a notification on the
 * dispatch thread offers to enable the integration or dismiss the offer. Starter also starts the
 * integrator's advertiser and stops it once the integration reports itself enabled. The current
 * notification and the dismissal are kept in fields, so only one live offer is shown at a time,
 * and dismissal ends further offers from this instance.
 */
package com.selradex.tools;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers to turn on the integration with a dependency manager once its files show up in a project
 * where it is off, until the user enables it or dismisses the offer.
 */
public abstract class GoDependencyManagerIntegrator {
  /**
   * Read with the project in Starter, so each project gets its own integrator instances.
   */
  public static final ExtensionPointName<GoDependencyManagerIntegrator> EP_NAME =
    ExtensionPointName.create("com.selradex.dependencyManagerIntegrator");

  @NotNull protected final Project myProject;
  @Nullable private Notification myNotification;
  /**
   * Set by the "Dismiss" action and never reset in this class.
   */
  private boolean myDismissed;

  protected GoDependencyManagerIntegrator(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  protected abstract String getIntegratorId();

  public abstract boolean isIntegrationEnabled();

  @NotNull
  protected abstract String getIntegrationFileName();

  /**
   * Called for each Go module and each matching file inside a read action. One fresh indicator is
   * shared across the whole search.
   */
  protected abstract boolean canEnableIntegration(@NotNull Module goModule, @NotNull VirtualFile integrationFile,
                                                  @NotNull ProgressIndicator indicator);

  /**
   * @return false when the integration cannot be set up without the user's choices
   */
  protected abstract boolean enableIntegrationWithDefaultConfig();

  public abstract void addListener(@NotNull GoExternalToolIntegrationListener listener, @NotNull Disposable disposable);

  @NotNull
  public abstract GoExternalToolAdvertiser createAdvertiser();

  @NotNull
  protected abstract String getToolName();

  @NotNull
  protected abstract String getIntegrationFilesDetectedNotificationTitle();

  protected abstract void showSettings();

  public boolean shouldTryToEnableIntegration() {
    Notification notification = myNotification;
    // An offer needs all three: not dismissed, no live notification, and the integration off. An
    // expired notification, e.g. after "Enable integration" was clicked, allows a new offer.
    return !myDismissed && (notification == null || notification.isExpired()) && !isIntegrationEnabled();
  }

  public void askToEnableIntegrationManually() {
    // Also reached through invokeLater after the background search, so the project may have been
    // disposed meanwhile.
    if (myProject.isDisposed() || !shouldTryToEnableIntegration()) return;
    Notification notification = GoToolsUtil.NOTIFICATIONS_GROUP.createNotification(
      getIntegrationFilesDetectedNotificationTitle(), getToolName() + " files are found in the project (" + getIntegrationFileName() + ")",
      NotificationType.INFORMATION, null);
    notification.addAction(NotificationAction.createSimple("Enable integration", () -> {
      // Expired first, so the live-notification check passes again. If the default setup can't be
      // done, the settings are opened for the user to finish.
      notification.expire();
      if (!enableIntegrationWithDefaultConfig()) {
        showSettings();
      }
    }));
    notification.addAction(NotificationAction.createSimple("Dismiss", () -> {
      myDismissed = true;
      notification.expire();
    }));
    // Stored before notify, so shouldTryToEnableIntegration sees a live notification while this
    // one is on screen.
    myNotification = notification;
    notification.notify(myProject);
  }

  public void hideNotifications() {
    Notification notification = myNotification;
    if (notification != null) {
      notification.expire();
    }
  }

  private void askIfIntegrationFilesExist() {
    Application application = ApplicationManager.getApplication();
    // The index search runs on a pooled thread inside a read action. The notification is shown
    // later on the dispatch thread.
    application.executeOnPooledThread(() -> {
      if (application.runReadAction(this::hasIntegrationFiles)) {
        application.invokeLater(this::askToEnableIntegrationManually);
      }
    });
  }

  private boolean hasIntegrationFiles() {
    if (myProject.isDisposed()) return false;
    ProgressIndicator indicator = new ProgressIndicatorBase();
    for (Module module : GoSdkUtil.getGoModules(myProject)) {
      // Only files with the exact integration file name in each Go module's content scope are
      // checked. The first one canEnableIntegration accepts ends the search.
      for (VirtualFile file : FilenameIndex.getVirtualFilesByName(myProject, getIntegrationFileName(), module.getModuleContentScope())) {
        if (canEnableIntegration(module, file, indicator)) {
          return true;
        }
      }
    }
    return false;
  }

  public static class Starter implements StartupActivity {
    @Override
    public void runActivity(@NotNull Project project) {
      for (GoDependencyManagerIntegrator integrator : EP_NAME.getExtensionList(project)) {
        integrator.askIfIntegrationFilesExist();
        GoExternalToolAdvertiser advertiser = integrator.createAdvertiser();
        advertiser.start();
        // The project is the disposable, so the listener lives as long as the project. Enabling
        // the integration stops the advertiser from watching files.
        integrator.addListener(advertiser::stop, project);
      }
    }
  }
}
