// Stand-in for the IntelliJ Platform class WizardContext: the project (none when a new one is created) and disposable of a wizard run.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WizardContext {
  @Nullable private final Project myProject;
  @NotNull private final Disposable myDisposable;

  public WizardContext(@Nullable Project project, @NotNull Disposable disposable) {
    myProject = project;
    myDisposable = disposable;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public Disposable getDisposable() {
    return myDisposable;
  }

  public boolean isCreatingNewProject() {
    return myProject == null;
  }
}
