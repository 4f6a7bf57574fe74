// Stand-in for the IntelliJ Platform class Promises: ready-made and combined promises.
package org.jetbrains.concurrency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Promises {
  private Promises() {
  }

  @NotNull
  public static <T> Promise<T> resolvedPromise(@Nullable T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  @NotNull
  public static <T> Promise<List<T>> collectResults(@NotNull Collection<? extends Promise<? extends T>> promises) {
    AsyncPromise<List<T>> result = new AsyncPromise<>();
    List<Promise<? extends T>> all = new ArrayList<>(promises);
    List<T> values = new ArrayList<>();
    for (int i = 0; i < all.size(); i++) values.add(null);
    int[] left = {all.size()};
    if (all.isEmpty()) result.setResult(values);
    for (int i = 0; i < all.size(); i++) {
      int index = i;
      all.get(i).onSuccess(value -> {
        synchronized (values) {
          values.set(index, value);
          if (--left[0] > 0) return;
        }
        result.setResult(values);
      }).onError(result::setError);
    }
    return result;
  }
}
