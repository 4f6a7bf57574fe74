// Stand-in for the IntelliJ Platform class NotificationsManager: keeps every notification shown, in order.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Service
public final class NotificationsManager {
  private final List<Notification> myShown = new ArrayList<>();

  @NotNull
  public static NotificationsManager getNotificationsManager() {
    return ApplicationManager.getApplication().getService(NotificationsManager.class);
  }

  synchronized void show(@NotNull Notification notification) {
    // Only records the notification; the platform displays it.
    myShown.add(notification);
  }

  @NotNull
  public synchronized List<Notification> getShownNotifications() {
    return new ArrayList<>(myShown);
  }
}
