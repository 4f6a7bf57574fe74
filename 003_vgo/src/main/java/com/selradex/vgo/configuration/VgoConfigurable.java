/*
 * Settings page for module integration that binds one project's VgoProjectSettings to a
 * VgoSettingsUI and hands the UI the dialog flag.
 */
package com.selradex.vgo.configuration;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.options.ConfigurableBase;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class VgoConfigurable extends ConfigurableBase<VgoSettingsUI, VgoProjectSettings> {
  private final Project myProject;
  /**
   * Passed to each VgoSettingsUI this page creates; the one-argument constructor sets it to false.
   */
  private final boolean myDialogMode;

  public VgoConfigurable(@NotNull Project project) {
    this(project, false);
  }

  public VgoConfigurable(@NotNull Project project, boolean dialogMode) {
    // The null third argument leaves the help topic unset.
    super("go.vgo", GoBundle.message("go.settings.modules.display.name"), null);
    myProject = project;
    myDialogMode = dialogMode;
  }

  @NotNull
  @Override
  protected VgoProjectSettings getSettings() {
    return VgoProjectSettings.getInstance(myProject);
  }

  @Override
  protected VgoSettingsUI createUi() {
    return new VgoSettingsUI(myProject, myDialogMode);
  }
}
