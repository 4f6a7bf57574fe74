// Stand-in for the IntelliJ Platform class OutputListener: collects the standard output and the exit code of a process.
package com.intellij.execution;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;

public class OutputListener extends ProcessAdapter {
  private final StringBuffer myOut = new StringBuffer();
  private volatile int myExitCode;

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
    // Keeps standard output only; the platform's OutputListener also collects standard error into
    // the ProcessOutput.
    if (outputType == ProcessOutputTypes.STDOUT) {
      myOut.append(event.getText());
    }
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    myExitCode = event.getExitCode();
  }

  @NotNull
  public ProcessOutput getOutput() {
    return new ProcessOutput(myOut.toString(), myExitCode);
  }
}
