// Stand-in for the IntelliJ Platform class ModuleBuilder: a module type offered by the new module wizard, with its content entry path.
package com.intellij.ide.util.projectWizard;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModuleBuilder {
  @Nullable private String myContentEntryPath;

  public abstract String getPresentableName();

  public abstract Icon getNodeIcon();

  public abstract String getDescription();

  @Nullable
  public String getContentEntryPath() {
    return myContentEntryPath;
  }

  public void setContentEntryPath(@Nullable String contentEntryPath) {
    myContentEntryPath = contentEntryPath;
  }

  /**
   * @return an extra wizard step after the settings step; none by default
   */
  @Nullable
  public ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep) {
    return null;
  }
}
