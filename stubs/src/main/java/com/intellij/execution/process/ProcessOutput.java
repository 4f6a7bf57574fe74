// Stand-in for the IntelliJ Platform class ProcessOutput: the captured standard output and exit code of a process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class ProcessOutput {
  private final String myStdout;
  private final int myExitCode;

  public ProcessOutput(@NotNull String stdout, int exitCode) {
    myStdout = stdout;
    myExitCode = exitCode;
  }

  @NotNull
  public String getStdout() {
    return myStdout;
  }

  public int getExitCode() {
    return myExitCode;
  }
}
