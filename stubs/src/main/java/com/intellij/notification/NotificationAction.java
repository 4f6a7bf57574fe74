// Stand-in for the IntelliJ Platform class NotificationAction: an action of a notification, performed with that notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NotificationAction extends DumbAwareAction {
  public NotificationAction(@Nullable String text) {
    super(text);
  }

  @NotNull
  public static NotificationAction createSimple(@NotNull String text, @NotNull Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        action.run();
      }
    };
  }

  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    actionPerformed(e, e.getRequiredData(Notification.KEY));
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);
}
