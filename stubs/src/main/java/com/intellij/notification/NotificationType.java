// Stand-in for the IntelliJ Platform class NotificationType: the severity of a notification.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
