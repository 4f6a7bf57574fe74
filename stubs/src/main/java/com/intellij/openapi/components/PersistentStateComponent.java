// Stand-in for the IntelliJ Platform class PersistentStateComponent: a component whose state is loaded on creation and saved on close.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersistentStateComponent<T> {
  @Nullable
  T getState();

  void loadState(@NotNull T state);
}
