// Stand-in for the IntelliJ Platform class KillableColoredProcessHandler: an OS process handler that can kill the process hard instead of asking it to end.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import org.jetbrains.annotations.NotNull;

public class KillableColoredProcessHandler extends OSProcessHandler {
  private boolean myKillSoftly = true;

  public KillableColoredProcessHandler(@NotNull GeneralCommandLine commandLine, boolean withMediator) throws ExecutionException {
    super(commandLine);
  }

  public void setShouldKillProcessSoftly(boolean killSoftly) {
    myKillSoftly = killSoftly;
  }

  @Override
  protected void killProcess(@NotNull ProcessHandle process) {
    if (myKillSoftly) {
      process.destroy();
    }
    else {
      process.destroyForcibly();
    }
  }
}
