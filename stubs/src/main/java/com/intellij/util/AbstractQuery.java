// Stand-in for the IntelliJ Platform class AbstractQuery: a query whose results come from processResults.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractQuery<T> implements Query<T> {
  protected abstract boolean processResults(@NotNull Processor<? super T> consumer);

  @NotNull
  @Override
  public Collection<T> findAll() {
    List<T> result = new ArrayList<>();
    processResults(t -> {
      result.add(t);
      return true;
    });
    return result;
  }

  @Override
  public boolean forEach(@NotNull Processor<? super T> consumer) {
    return processResults(consumer);
  }
}
