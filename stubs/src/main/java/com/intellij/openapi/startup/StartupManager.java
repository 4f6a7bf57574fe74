// Stand-in for the IntelliJ Platform class StartupManager: runs work once its project is initialized.
package com.intellij.openapi.startup;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Service
public final class StartupManager {
  private final List<Runnable> myActivities = new ArrayList<>();
  private boolean myInitialized;

  @NotNull
  public static StartupManager getInstance(@NotNull Project project) {
    return project.getService(StartupManager.class);
  }

  public void runWhenProjectIsInitialized(@NotNull Runnable runnable) {
    synchronized (myActivities) {
      if (!myInitialized) {
        myActivities.add(runnable);
        return;
      }
    }
    runnable.run();
  }

  /**
   * The public StartupManager has no such method; here the host calls it to mark the project
   * initialized and to run queued work, including work queued meanwhile.
   */
  public void runInitializedActivities() {
    while (true) {
      List<Runnable> activities;
      synchronized (myActivities) {
        if (myActivities.isEmpty()) {
          myInitialized = true;
          return;
        }
        activities = new ArrayList<>(myActivities);
        myActivities.clear();
      }
      activities.forEach(Runnable::run);
    }
  }
}
