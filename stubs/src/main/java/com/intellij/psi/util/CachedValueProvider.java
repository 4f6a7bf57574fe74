// Stand-in for the IntelliJ Platform class CachedValueProvider: computes a value together with what it depends on.
package com.intellij.psi.util;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface CachedValueProvider<T> {
  @Nullable
  Result<T> compute();

  final class Result<T> {
    private final T myValue;
    private final List<Object> myDependencyItems;

    public Result(@Nullable T value, Object @NotNull ... dependencyItems) {
      myValue = value;
      myDependencyItems = Arrays.asList(dependencyItems);
    }

    @NotNull
    public static <T> Result<T> create(@Nullable T value, Object @NotNull ... dependencies) {
      return new Result<>(value, dependencies);
    }

    public T getValue() {
      return myValue;
    }

    /**
     * Returns a List over the varargs array, while the platform's Result returns an Object array.
     */
    @NotNull
    public List<Object> getDependencyItems() {
      return myDependencyItems;
    }
  }
}
