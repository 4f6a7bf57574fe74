// Stand-in for the IntelliJ Platform class ReadAction: runs code as a read action, directly or on an executor.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

public final class ReadAction {
  private ReadAction() {
  }

  public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
    action.run();
  }

  public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  @NotNull
  public static NonBlockingReadAction<Void> nonBlocking(@NotNull Runnable task) {
    return new NonBlockingReadAction<>(() -> {
      task.run();
      return null;
    });
  }

  @NotNull
  public static <T> NonBlockingReadAction<T> nonBlocking(@NotNull Callable<T> task) {
    return new NonBlockingReadAction<>(task);
  }
}
