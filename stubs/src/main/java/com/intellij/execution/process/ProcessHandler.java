// Stand-in for the IntelliJ Platform class ProcessHandler: runs a process and tells listeners of its start, output and end; a running process counts as pending work.
package com.intellij.execution.process;

import com.intellij.openapi.application.impl.PendingWork;
import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProcessHandler {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private boolean myStarted;
  private volatile Integer myExitCode;

  public void addProcessListener(@NotNull ProcessListener listener) {
    myListeners.add(listener);
  }

  public void startNotify() {
    synchronized (this) {
      if (myStarted) return;
      myStarted = true;
    }
    PendingWork.begin();
    try {
      ProcessEvent event = new ProcessEvent(this);
      for (ProcessListener listener : myListeners) {
        listener.startNotified(event);
      }
      startProcessing();
    }
    catch (RuntimeException | Error e) {
      notifyProcessTerminated(-1);
      throw e;
    }
  }

  protected abstract void startProcessing();

  protected abstract void destroyProcessImpl();

  /**
   * Goes straight to destroyProcessImpl; the platform's destroyProcess first notifies listeners
   * through processWillTerminate.
   */
  public void destroyProcess() {
    if (!isProcessTerminated()) {
      destroyProcessImpl();
    }
  }

  public boolean isProcessTerminated() {
    return myTerminated.getCount() == 0;
  }

  @Nullable
  public Integer getExitCode() {
    return myExitCode;
  }

  public boolean waitFor() {
    try {
      myTerminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutMs) {
    try {
      return myTerminated.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    synchronized (myListeners) {
      for (ProcessListener listener : myListeners) {
        listener.onTextAvailable(event, outputType);
      }
    }
  }

  protected void notifyProcessTerminated(int exitCode) {
    try {
      myExitCode = exitCode;
      ProcessEvent event = new ProcessEvent(this, exitCode);
      for (ProcessListener listener : myListeners) {
        listener.processTerminated(event);
      }
    }
    finally {
      myTerminated.countDown();
      PendingWork.end();
    }
  }
}
