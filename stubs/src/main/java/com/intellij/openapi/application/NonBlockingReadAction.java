// Stand-in for the IntelliJ Platform class NonBlockingReadAction: a read action run on an executor, dropped once its disposables are disposed.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/**
 * Runs the task once on the executor, taking no read lock and never restarting it; expiry is
 * checked only before the task starts, and inSmartMode just adds the project to expiry without
 * waiting for indexing to finish.
 */
public final class NonBlockingReadAction<T> {
  private final Callable<T> myTask;
  private final List<Disposable> myExpireWith = new ArrayList<>();

  NonBlockingReadAction(@NotNull Callable<T> task) {
    myTask = task;
  }

  @NotNull
  public NonBlockingReadAction<T> inSmartMode(@NotNull Project project) {
    myExpireWith.add(project);
    return this;
  }

  @NotNull
  public NonBlockingReadAction<T> expireWith(@NotNull Disposable parentDisposable) {
    myExpireWith.add(parentDisposable);
    return this;
  }

  @NotNull
  public Promise<T> submit(@NotNull Executor executor) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    executor.execute(() -> {
      if (isExpired()) {
        promise.cancel();
        return;
      }
      try {
        promise.setResult(myTask.call());
      }
      catch (Throwable e) {
        promise.setError(e);
      }
    });
    return promise;
  }

  private boolean isExpired() {
    for (Disposable disposable : myExpireWith) {
      if (disposable instanceof Project ? ((Project)disposable).isDisposed() : Disposer.isDisposed(disposable)) return true;
    }
    return false;
  }
}
