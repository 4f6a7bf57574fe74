// Stand-in for the IntelliJ Platform class ProgressIndicator: the progress and cancellation state of running work.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.Nullable;

public interface ProgressIndicator {
  void cancel();

  boolean isCanceled();

  void checkCanceled() throws ProcessCanceledException;

  void setText(@Nullable String text);

  void setText2(@Nullable String text);
}
