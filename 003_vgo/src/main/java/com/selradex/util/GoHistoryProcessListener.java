package com.selradex.util;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the standard and error output of a process.
 */
public class GoHistoryProcessListener extends ProcessAdapter {
  @NotNull private final StringBuffer myOutput = new StringBuffer();

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
    if (outputType == ProcessOutputTypes.SYSTEM) return;
    myOutput.append(event.getText());
  }

  /**
   * Whether the run's output should be reported as an error: by default, when it failed.
   */
  public boolean hasErrorsToOutput(boolean isZeroExitCode) {
    return !isZeroExitCode;
  }

  @NotNull
  public String getOutput() {
    return myOutput.toString();
  }
}
