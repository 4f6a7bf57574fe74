// Stand-in for the IntelliJ Platform class ID: the unique name of an index.
package com.intellij.util.indexing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class ID<K, V> {
  private static final Map<String, ID<?, ?>> ourIds = new ConcurrentHashMap<>();
  private final String myName;

  private ID(@NotNull String name) {
    myName = name;
  }

  @NotNull
  @SuppressWarnings("unchecked")
  public static <K, V> ID<K, V> create(@NotNull String name) {
    return (ID<K, V>)ourIds.computeIfAbsent(name, ID::new);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
