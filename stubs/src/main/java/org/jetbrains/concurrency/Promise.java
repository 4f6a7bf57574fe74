// Stand-in for the IntelliJ Platform class Promise: a result that comes later, with callbacks and chaining.
package org.jetbrains.concurrency;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface Promise<T> {
  @NotNull
  Promise<T> onSuccess(@NotNull Consumer<? super T> handler);

  @NotNull
  Promise<T> onError(@NotNull Consumer<? super Throwable> handler);

  @NotNull
  <R> Promise<R> thenAsync(@NotNull Function<? super T, ? extends Promise<R>> done);
}
