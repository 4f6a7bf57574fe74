/*
 * Holds the balloon notification group, logged by default, used for the Go tool integration
 * offers.
 */
package com.selradex.tools;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;

public class GoToolsUtil {
  public static final NotificationGroup NOTIFICATIONS_GROUP = new NotificationGroup("Go tools", NotificationDisplayType.BALLOON, true);
}
