// Stand-in for the IntelliJ Platform class ResolveState: immutable key-value data passed along a resolution.
package com.intellij.psi;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState(Map.of());
  private final Map<Key<?>, Object> myValues;

  private ResolveState(@NotNull Map<Key<?>, Object> values) {
    myValues = values;
  }

  @NotNull
  public static ResolveState initial() {
    return INITIAL;
  }

  @NotNull
  public <T> ResolveState put(@NotNull Key<T> key, @Nullable T value) {
    Map<Key<?>, Object> values = new HashMap<>(myValues);
    values.put(key, value);
    return new ResolveState(values);
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T get(@NotNull Key<T> key) {
    return (T)myValues.get(key);
  }
}
