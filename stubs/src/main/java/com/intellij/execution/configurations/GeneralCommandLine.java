// Stand-in for the IntelliJ Platform class GeneralCommandLine: executable, parameters, directory and environment of a process started with ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneralCommandLine {
  private String myExePath;
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private final ParametersList myParameters = new ParametersList();

  public GeneralCommandLine(@NotNull String... command) {
    if (command.length > 0) {
      // Stores the executable untrimmed, whereas the platform constructor passes it through
      // setExePath, which trims it.
      myExePath = command[0];
      myParameters.addAll(List.of(command).subList(1, command.length));
    }
  }

  public String getExePath() {
    return myExePath;
  }

  public void setExePath(@NotNull String exePath) {
    myExePath = exePath.trim();
  }

  @NotNull
  public GeneralCommandLine withWorkDirectory(@Nullable String path) {
    myWorkDirectory = path != null ? new File(path) : null;
    return this;
  }

  @NotNull
  public GeneralCommandLine withEnvironment(@NotNull String key, @NotNull String value) {
    myEnvironment.put(key, value);
    return this;
  }

  @NotNull
  public GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
    if (environment != null) {
      myEnvironment.putAll(environment);
    }
    return this;
  }

  @NotNull
  public ParametersList getParametersList() {
    return myParameters;
  }

  @NotNull
  public GeneralCommandLine withParameters(@NotNull String... parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  @NotNull
  public GeneralCommandLine withParameters(@NotNull List<String> parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  @NotNull
  public String getCommandLineString() {
    StringBuilder result = new StringBuilder();
    for (String part : getCommand()) {
      if (result.length() > 0) result.append(' ');
      result.append(part.isEmpty() || part.contains(" ") || part.contains("\"") ? '"' + part.replace("\"", "\\\"") + '"' : part);
    }
    return result.toString();
  }

  @NotNull
  private List<String> getCommand() {
    List<String> command = new ArrayList<>();
    command.add(myExePath);
    command.addAll(myParameters.getList());
    return command;
  }

  @NotNull
  public Process createProcess() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) {
      throw new ExecutionException("Cannot start process: the executable is not specified");
    }
    if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
      throw new ExecutionException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist");
    }
    ProcessBuilder builder = new ProcessBuilder(getCommand());
    builder.environment().putAll(myEnvironment);
    builder.directory(myWorkDirectory);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }
}
