// Stand-in for the IntelliJ Platform class Alarm: runs requests after a delay on the Swing or a pooled thread.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.PendingWork;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Alarm implements Disposable {
  private static final ScheduledExecutorService ourTimer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm timer");
    thread.setDaemon(true);
    return thread;
  });
  private final ThreadToUse myThreadToUse;
  private final List<Request> myRequests = new ArrayList<>();
  private volatile boolean myDisposed;

  public enum ThreadToUse {
    SWING_THREAD, POOLED_THREAD
  }

  public Alarm(@NotNull ThreadToUse threadToUse, @Nullable Disposable parentDisposable) {
    myThreadToUse = threadToUse;
    if (parentDisposable != null) Disposer.register(parentDisposable, this);
  }

  public void addRequest(@NotNull Runnable runnable, long delayMillis) {
    if (myDisposed) return;
    Request request = new Request(runnable);
    synchronized (myRequests) {
      myRequests.add(request);
    }
    request.myFuture = ourTimer.schedule(request::fire, delayMillis, TimeUnit.MILLISECONDS);
  }

  /**
   * This stub returns nothing here, while the platform's Alarm returns the number of requests it
   * cancelled.
   */
  public void cancelAllRequests() {
    List<Request> requests;
    synchronized (myRequests) {
      requests = new ArrayList<>(myRequests);
      myRequests.clear();
    }
    for (Request request : requests) {
      request.cancel();
    }
  }

  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }

  private final class Request {
    private final Runnable myRunnable;
    private final AtomicBoolean myDone = new AtomicBoolean();
    private volatile ScheduledFuture<?> myFuture;

    private Request(@NotNull Runnable runnable) {
      myRunnable = runnable;
      PendingWork.begin();
    }

    private void fire() {
      if (!myDone.compareAndSet(false, true)) return;
      synchronized (myRequests) {
        myRequests.remove(this);
      }
      try {
        if (myDisposed) return;
        if (myThreadToUse == ThreadToUse.SWING_THREAD) {
          ApplicationManager.getApplication().invokeLater(myRunnable);
        }
        else {
          ApplicationManager.getApplication().executeOnPooledThread(myRunnable);
        }
      }
      finally {
        PendingWork.end();
      }
    }

    private void cancel() {
      ScheduledFuture<?> future = myFuture;
      if (future != null) future.cancel(false);
      if (myDone.compareAndSet(false, true)) PendingWork.end();
    }
  }
}
