// Stand-in for the IntelliJ Platform class ApplicationManager: holds the one application and closes it to simulate a restart.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;

public final class ApplicationManager {
  private static Application ourApplication;

  private ApplicationManager() {
  }

  @NotNull
  public static synchronized Application getApplication() {
    if (ourApplication == null) ourApplication = new Application();
    return ourApplication;
  }

  public static synchronized void closeApplication() {
    if (ourApplication == null) return;
    ourApplication.getContainer().save();
    Disposer.dispose(ourApplication);
    ourApplication = null;
  }
}
