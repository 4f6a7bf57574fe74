// Stand-in for the IntelliJ Platform class OSProcessHandler: handles a real OS process, reading its output line by line on threads.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;
  private boolean myDestroyRecursively = true;

  public OSProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    myProcess = commandLine.createProcess();
    myCommandLine = commandLine.getCommandLineString();
  }

  public void setShouldDestroyProcessRecursively(boolean destroyRecursively) {
    myDestroyRecursively = destroyRecursively;
  }

  @Override
  protected void startProcessing() {
    Thread stdout = startReader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread stderr = startReader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      int exitCode = -1;
      try {
        exitCode = myProcess.waitFor();
        stdout.join();
        stderr.join();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      finally {
        notifyProcessTerminated(exitCode);
      }
    }, "Process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  @NotNull
  private Thread startReader(@NotNull InputStream stream, @NotNull Key outputType) {
    Thread thread = new Thread(() -> {
      StringBuilder line = new StringBuilder();
      // Decodes with the JVM default charset, whereas the platform handler uses the command line's
      // charset.
      try (Reader reader = new InputStreamReader(stream, Charset.defaultCharset())) {
        char[] buffer = new char[8192];
        int read;
        while ((read = reader.read(buffer)) >= 0) {
          for (int i = 0; i < read; i++) {
            line.append(buffer[i]);
            if (buffer[i] == '\n') {
              notifyTextAvailable(line.toString(), outputType);
              line.setLength(0);
            }
          }
        }
      }
      catch (IOException ignored) {
      }
      if (line.length() > 0) {
        notifyTextAvailable(line.toString(), outputType);
      }
    }, "Process reader (" + outputType + "): " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  protected void destroyProcessImpl() {
    if (myDestroyRecursively) {
      myProcess.descendants().forEach(this::killProcess);
    }
    killProcess(myProcess.toHandle());
  }

  protected void killProcess(@NotNull ProcessHandle process) {
    process.destroy();
  }
}
