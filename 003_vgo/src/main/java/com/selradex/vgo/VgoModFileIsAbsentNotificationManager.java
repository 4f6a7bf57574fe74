/*
 * Watches file-system events for go.mod and, after any non-content change to such a file, checks
 * in a background read action whether a go.mod still exists in project scope. It shows a warning
 * notification when none exists and expires that notification once one appears. At most one live
 * notification is kept in myNotification. The warning always offers to turn off the integration,
 * and when there is exactly one Go module it also offers to create go.mod in that module's first
 * content root and open it. Disposing the manager removes the file listener and hides the warning.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.tools.GoToolsUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.wizard.VgoModuleBuilder;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.io.IOException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class VgoModFileIsAbsentNotificationManager implements Disposable {
  private final Project myProject;
  private final MessageBusConnection myConnection;
  private Notification myNotification;

  public VgoModFileIsAbsentNotificationManager(@NotNull Project project) {
    // Registering under the project guarantees disposal no later than the project.
    // VgoIntegrationManager can dispose it earlier.
    Disposer.register(project, this);
    myProject = project;
    myConnection = myProject.getMessageBus().connect(this);
  }

  public void trackModFiles() {
    VirtualFileManager.getInstance().addAsyncFileListener(events -> {
      for (VFileEvent event : events) {
        // Content edits never change whether a go.mod exists, so only creation, deletion, move,
        // rename and property events are considered.
        if (event instanceof VFileContentChangeEvent) continue;
        // One matching event is enough to schedule a single check for the whole batch. A batch of
        // an edit to main.go plus a deletion of go.mod yields one applier.
        if ("go.mod".equals(PathUtil.getFileName(event.getPath()))) {
          return new AsyncFileListener.ChangeApplier() {
            @Override
            public void afterVfsChange() {
              // The check is posted to the event queue so it starts after the file-system change
              // has been applied.
              ApplicationManager.getApplication().invokeLater(() -> {
                checkGoModFileExistence();
              });
            }
          };
        }
      }
      // Returning null tells the platform that this batch needs no follow-up.
      return null;
    }, this);
  }

  private void checkGoModFileExistence() {
    Runnable task = () -> {
      GlobalSearchScope scope = GlobalSearchScope.projectScope(myProject);
      if (!FilenameIndex.getVirtualFilesByName(myProject, "go.mod", scope).isEmpty()) {
        hideNotification();
      }
      else {
        showNotification();
      }
    };
    // FilenameIndex needs built indexes, hence smart mode. expireWith cancels the task if the
    // project is disposed, and the non-blocking read action lets pending writes interrupt it.
    ReadAction.nonBlocking(task)
      .inSmartMode(myProject)
      .expireWith(myProject)
      .submit(NonUrgentExecutor.getInstance());
  }

  /**
   * This is synchronized because it is called both from the background check and from dispose.
   */
  private synchronized void hideNotification() {
    Notification notification = myNotification;
    if (notification != null) {
      notification.expire();
      myNotification = null;
    }
  }

  private synchronized void showNotification() {
    Notification notification = myNotification;
    // A live notification is reused so that repeated checks don't stack warnings. A new one is
    // built only after the previous one has expired or been hidden.
    if (notification == null || notification.isExpired()) {
      notification = GoToolsUtil.NOTIFICATIONS_GROUP.createNotification(GoBundle.message("go.notification.modules.file.is.absent.title"), "", NotificationType.WARNING, null);

      Collection<Module> modules = GoSdkUtil.getGoModules(myProject);
      // The create action appears only when there is exactly one Go module, because with zero or
      // several modules there is no single target.
      if (modules.size() == 1) {
        notification.addAction(new NotificationAction(GoBundle.message("go.notification.create.go.mod.file.action.text")) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
            Module module = ContainerUtil.getFirstItem(modules);
            if (module != null && !module.isDisposed()) {
              try {
                // getFirstElement returns null when the module has no content roots.
                VirtualFile contentRoot = ArrayUtil.getFirstElement(ModuleRootManager.getInstance(module).getContentRoots());
                // Creating a file changes the file system, so it runs inside a write action.
                VirtualFile modFile = WriteAction.compute(() -> VgoModuleBuilder.createGoModFile(module, contentRoot));
                if (modFile != null) {
                  FileEditorManager.getInstance(myProject).openFile(modFile, true);
                }
              }
              catch (IOException ignored) {}
            }
            // The notification expires whether or not the file was created.
            notification.expire();
          }
        });
      }
      notification.addAction(new NotificationAction(GoBundle.message("go.notification.disable.go.modules.integration.action.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          if (!myProject.isDisposed()) {
            VgoProjectSettings.getInstance(myProject).setIntegrationEnabled(false);
          }
          notification.expire();
        }
      });
      notification.notify(myProject);
      myNotification = notification;
    }
  }

  @Override
  public void dispose() {
    // Hiding the warning here keeps a stale warning from outliving the tracker that owns it.
    myConnection.disconnect();
    hideNotification();
  }
}
