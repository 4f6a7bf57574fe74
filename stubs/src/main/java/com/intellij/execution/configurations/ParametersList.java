// Stand-in for the IntelliJ Platform class ParametersList: the ordered parameters of a command line.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  @NotNull
  public List<String> getList() {
    // Returns a copy; the platform returns an unmodifiable view of its live list.
    return new ArrayList<>(myParameters);
  }

  @NotNull
  public List<String> getParameters() {
    return getList();
  }

  public void addAll(@NotNull Collection<String> parameters) {
    myParameters.addAll(parameters);
  }

  public void addAll(@NotNull String... parameters) {
    addAll(List.of(parameters));
  }

  public void clearAll() {
    myParameters.clear();
  }
}
