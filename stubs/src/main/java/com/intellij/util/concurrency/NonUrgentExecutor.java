// Stand-in for the IntelliJ Platform class NonUrgentExecutor: runs background work on the pooled threads.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class NonUrgentExecutor implements Executor {
  private static final NonUrgentExecutor INSTANCE = new NonUrgentExecutor();

  private NonUrgentExecutor() {
  }

  @NotNull
  public static NonUrgentExecutor getInstance() {
    return INSTANCE;
  }

  @Override
  public void execute(@NotNull Runnable command) {
    ApplicationManager.getApplication().executeOnPooledThread(command);
  }
}
