// Stand-in for the IntelliJ Platform class ModuleWizardStep: one page of the new project/module wizard.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public abstract class ModuleWizardStep {
  public abstract JComponent getComponent();
}
