// Stand-in for the IntelliJ Platform class AsyncPromise: a promise completed by setResult or setError; callbacks run on the completing thread.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> myFuture = new CompletableFuture<>();

  public boolean setResult(@Nullable T result) {
    return myFuture.complete(result);
  }

  public boolean setError(@NotNull Throwable error) {
    return myFuture.completeExceptionally(error);
  }

  public boolean cancel() {
    return setError(new CancellationException());
  }

  @NotNull
  @Override
  public Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
    myFuture.whenComplete((result, error) -> {
      if (error == null) handler.accept(result);
    });
    return this;
  }

  @NotNull
  @Override
  public Promise<T> onError(@NotNull Consumer<? super Throwable> handler) {
    myFuture.whenComplete((result, error) -> {
      if (error != null) handler.accept(unwrap(error));
    });
    return this;
  }

  @NotNull
  @Override
  public <R> Promise<R> thenAsync(@NotNull Function<? super T, ? extends Promise<R>> done) {
    AsyncPromise<R> promise = new AsyncPromise<>();
    myFuture.whenComplete((result, error) -> {
      if (error != null) {
        promise.setError(unwrap(error));
        return;
      }
      try {
        done.apply(result).onSuccess(promise::setResult).onError(promise::setError);
      }
      catch (Throwable e) {
        promise.setError(e);
      }
    });
    return promise;
  }

  @NotNull
  private static Throwable unwrap(@NotNull Throwable error) {
    return error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
  }
}
