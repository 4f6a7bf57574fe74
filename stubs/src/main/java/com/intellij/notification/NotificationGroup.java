// Stand-in for the IntelliJ Platform class NotificationGroup: creates notifications of one group.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(@NotNull String displayId, @NotNull NotificationDisplayType displayType, boolean logByDefault) {
    // displayType and logByDefault are dropped; the platform keeps both.
    myDisplayId = displayId;
  }

  @NotNull
  public Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type,
                                         @Nullable NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }
}
