// Stand-in for the IntelliJ Platform class ProcessEvent: a start, output text or termination of a process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform's class, this stub does not extend EventObject, so there is no getSource().
 */
public class ProcessEvent {
  private final ProcessHandler myHandler;
  private final String myText;
  private final int myExitCode;

  public ProcessEvent(@NotNull ProcessHandler handler) {
    this(handler, null, 0);
  }

  public ProcessEvent(@NotNull ProcessHandler handler, String text) {
    this(handler, text, 0);
  }

  public ProcessEvent(@NotNull ProcessHandler handler, int exitCode) {
    this(handler, null, exitCode);
  }

  private ProcessEvent(@NotNull ProcessHandler handler, String text, int exitCode) {
    myHandler = handler;
    myText = text;
    myExitCode = exitCode;
  }

  @NotNull
  public ProcessHandler getProcessHandler() {
    return myHandler;
  }

  public String getText() {
    return myText;
  }

  public int getExitCode() {
    return myExitCode;
  }
}
