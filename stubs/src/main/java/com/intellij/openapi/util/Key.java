// Stand-in for the IntelliJ Platform class Key: a typed key of user data.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class Key<T> {
  private final String myName;

  private Key(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static <T> Key<T> create(@NotNull String name) {
    return new Key<>(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
