// Stand-in for the IntelliJ Platform class ProcessOutputCatcher: runs a process handler and collects its output, within a time limit.
package com.intellij.webcore.util;

import com.intellij.execution.OutputListener;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProcessOutputCatcher {
  private static final long CHECK_CANCELED_MS = 100;

  private final ProcessHandler myHandler;
  private final OutputListener myListener = new OutputListener();

  public ProcessOutputCatcher(@NotNull ProcessHandler handler) {
    myHandler = handler;
    handler.addProcessListener(myListener);
  }

  @NotNull
  public ProcessOutput run(@Nullable ProgressIndicator indicator, long timeoutMs) {
    myHandler.startNotify();
    long deadline = System.currentTimeMillis() + timeoutMs;
    while (!myHandler.waitFor(Math.min(CHECK_CANCELED_MS, Math.max(0, deadline - System.currentTimeMillis())))) {
      if (System.currentTimeMillis() >= deadline || indicator != null && indicator.isCanceled()) {
        myHandler.destroyProcess();
        myHandler.waitFor(timeoutMs);
        break;
      }
    }
    return myListener.getOutput();
  }
}
