// Stand-in for the IntelliJ Platform class EmptyConsumer: a consumer that ignores its values.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class EmptyConsumer {
  private static final Consumer<Object> INSTANCE = t -> { };

  private EmptyConsumer() {
  }

  @NotNull
  @SuppressWarnings("unchecked")
  public static <T> Consumer<T> getInstance() {
    return (Consumer<T>)INSTANCE;
  }
}
