// Stand-in for the IntelliJ Platform class AnActionEvent: the context (data and presentation) an action is updated and performed in.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;

  public AnActionEvent(@NotNull DataContext dataContext, @NotNull Presentation presentation) {
    myDataContext = dataContext;
    myPresentation = presentation;
  }

  @Nullable
  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  @Nullable
  public <T> T getData(@NotNull DataKey<T> key) {
    return key.getData(myDataContext);
  }

  @NotNull
  public <T> T getRequiredData(@NotNull DataKey<T> key) {
    T data = getData(key);
    // Missing data throws here; the platform only asserts, returning null when assertions are off.
    if (data == null) throw new IllegalStateException("No data for " + key.getName());
    return data;
  }

  @NotNull
  public Presentation getPresentation() {
    return myPresentation;
  }
}
