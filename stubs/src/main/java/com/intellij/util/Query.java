// Stand-in for the IntelliJ Platform class Query: a lazily computed sequence of results.
package com.intellij.util;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface Query<T> {
  @NotNull
  Collection<T> findAll();

  boolean forEach(@NotNull Processor<? super T> consumer);
}
