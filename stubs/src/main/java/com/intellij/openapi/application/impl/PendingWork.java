// Stand-in for the IntelliJ Platform class PendingWork: counts queued asynchronous work so callers can wait until it is all done.
package com.intellij.openapi.application.impl;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Keeps a shared count of queued work: wrap raises it at once and lowers it when the runnable
 * ends, and waitForIdle waits for zero, flushes the AWT event queue and checks again until the
 * count stays zero or the timeout runs out.
 */
public final class PendingWork {
  private static final Object LOCK = new Object();
  private static int ourCount;

  private PendingWork() {
  }

  public static Runnable wrap(Runnable r) {
    begin();
    return () -> {
      try {
        r.run();
      }
      finally {
        end();
      }
    };
  }

  public static void begin() {
    synchronized (LOCK) {
      ourCount++;
    }
  }

  public static void end() {
    synchronized (LOCK) {
      ourCount--;
      LOCK.notifyAll();
    }
  }

  public static boolean waitForIdle(long timeoutMs) {
    long deadline = System.currentTimeMillis() + timeoutMs;
    while (true) {
      synchronized (LOCK) {
        while (ourCount > 0) {
          long left = deadline - System.currentTimeMillis();
          if (left <= 0) return false;
          try {
            LOCK.wait(left);
          }
          catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
          }
        }
      }
      if (!EventQueue.isDispatchThread()) {
        try {
          EventQueue.invokeAndWait(() -> { });
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return false;
        }
        catch (InvocationTargetException e) {
          throw new RuntimeException(e);
        }
      }
      synchronized (LOCK) {
        if (ourCount == 0) return true;
      }
    }
  }
}
