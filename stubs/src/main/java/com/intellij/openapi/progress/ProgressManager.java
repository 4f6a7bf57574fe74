// Stand-in for the IntelliJ Platform class ProgressManager: cancellation checks of work; no work here runs under a thread-bound indicator, so the check passes.
package com.intellij.openapi.progress;

public final class ProgressManager {
  private ProgressManager() {
  }

  public static void checkCanceled() {
  }
}
