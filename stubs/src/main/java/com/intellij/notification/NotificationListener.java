// Stand-in for the IntelliJ Platform class NotificationListener: hears clicks on links in a notification.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public interface NotificationListener {
  void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event);
}
