// Stand-in for the IntelliJ Platform class ProcessOutput: the captured output and exit code of a process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class ProcessOutput {
  private final String myStdout;
  private final String myStderr;
  private final int myExitCode;

  public ProcessOutput(@NotNull String stdout, @NotNull String stderr, int exitCode) {
    myStdout = stdout;
    myStderr = stderr;
    myExitCode = exitCode;
  }

  @NotNull
  public String getStdout() {
    return myStdout;
  }

  @NotNull
  public String getStderr() {
    return myStderr;
  }

  public int getExitCode() {
    return myExitCode;
  }
}
