// Stand-in for the IntelliJ Platform class DataContext: data of an action's context, looked up by data id.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataContext {
  @Nullable
  Object getData(@NotNull String dataId);
}
