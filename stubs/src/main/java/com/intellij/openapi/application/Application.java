// Stand-in for the IntelliJ Platform class Application: the one headless application with its event thread, pooled threads, services and message bus.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.PendingWork;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public class Application extends ComponentManager {
  private static final ExecutorService ourPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "Pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  public Application() {
    super(null);
  }

  public void invokeLater(@NotNull Runnable runnable) {
    EventQueue.invokeLater(PendingWork.wrap(runnable));
  }

  public void invokeLaterOnWriteThread(@NotNull Runnable runnable) {
    invokeLater(runnable);
  }

  public void invokeAndWait(@NotNull Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException)cause;
      if (cause instanceof Error) throw (Error)cause;
      throw new RuntimeException(cause);
    }
  }

  public boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  public void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the event dispatch thread only");
  }

  public boolean isHeadlessEnvironment() {
    // Always true here; the platform reports whether it actually runs headless.
    return true;
  }

  public <T> T runReadAction(@NotNull Computable<T> computation) {
    // Runs without the read lock that the platform takes around the computation.
    return computation.compute();
  }

  @NotNull
  public Future<?> executeOnPooledThread(@NotNull Runnable action) {
    return ourPool.submit(PendingWork.wrap(action));
  }
}
