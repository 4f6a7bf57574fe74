// Stand-in for the IntelliJ Platform class Notification: a message shown to the host with its actions, until it expires.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Notification {
  public static final DataKey<Notification> KEY = DataKey.create("Notification");

  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final List<AnAction> myActions = new CopyOnWriteArrayList<>();
  private volatile boolean myExpired;

  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type,
                      @Nullable NotificationListener listener) {
    // groupId and listener are dropped here; the platform keeps both.
    myTitle = title;
    myContent = content;
    myType = type;
  }

  @NotNull
  public String getTitle() {
    return myTitle;
  }

  @NotNull
  public String getContent() {
    return myContent;
  }

  @NotNull
  public NotificationType getType() {
    return myType;
  }

  @NotNull
  public Notification addAction(@NotNull AnAction action) {
    myActions.add(action);
    return this;
  }

  @NotNull
  public List<AnAction> getActions() {
    return myActions;
  }

  public void notify(@Nullable Project project) {
    // The project is ignored here; the platform shows the notification in that project.
    NotificationsManager.getNotificationsManager().show(this);
  }

  public void expire() {
    myExpired = true;
  }

  public boolean isExpired() {
    return myExpired;
  }
}
