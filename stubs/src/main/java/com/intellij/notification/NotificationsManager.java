// Stand-in for the IntelliJ Platform class NotificationsManager: keeps every notification shown, in order.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class NotificationsManager {
  private final List<Notification> myShown = new ArrayList<>();
  private final List<Project> myProjects = new ArrayList<>();

  @NotNull
  public static NotificationsManager getNotificationsManager() {
    return ApplicationManager.getApplication().getService(NotificationsManager.class);
  }

  synchronized void show(@NotNull Notification notification, @Nullable Project project) {
    myShown.add(notification);
    myProjects.add(project);
  }

  @NotNull
  public synchronized List<Notification> getShownNotifications() {
    return new ArrayList<>(myShown);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public synchronized <T extends Notification> T[] getNotificationsOfType(@NotNull Class<T> type, @Nullable Project project) {
    List<T> result = new ArrayList<>();
    for (int i = 0; i < myShown.size(); i++) {
      Notification notification = myShown.get(i);
      Project shownIn = myProjects.get(i);
      if (type.isInstance(notification) && !notification.isExpired() && (project == null || shownIn == null || shownIn == project)) {
        result.add(type.cast(notification));
      }
    }
    return result.toArray((T[])Array.newInstance(type, result.size()));
  }
}
