package com.selradex.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

/**
 * Whether Go support is on for a module (on unless turned off); a change is published on
 * GO_SUPPORT_TOPIC of the module's project.
 */
public class GoModuleSettings {
  @NotNull public static final Topic<GoSupportListener> GO_SUPPORT_TOPIC = Topic.create("Go support toggled", GoSupportListener.class);
  private static final Key<Boolean> GO_SUPPORT_ENABLED = Key.create("go.support.enabled");

  public static boolean isGoSupportEnabled(@NotNull Module module) {
    return !Boolean.FALSE.equals(module.getUserData(GO_SUPPORT_ENABLED));
  }

  public static void setGoSupportEnabled(@NotNull Module module, boolean enabled) {
    if (isGoSupportEnabled(module) != enabled) {
      module.putUserData(GO_SUPPORT_ENABLED, enabled);
      module.getProject().getMessageBus().syncPublisher(GO_SUPPORT_TOPIC).goSupportChanged(module, enabled);
    }
  }

  public interface GoSupportListener {
    void goSupportChanged(@NotNull Module module, boolean enabled);
  }
}
