// Stand-in for the IntelliJ Platform class SettingsStep: the wizard page that module builders add their labelled fields to.
package com.intellij.ide.util.projectWizard;

import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class SettingsStep extends ModuleWizardStep {
  @NotNull private final WizardContext myContext;
  @NotNull private final FormBuilder myForm = FormBuilder.createFormBuilder();

  public SettingsStep(@NotNull WizardContext context) {
    myContext = context;
  }

  @NotNull
  public WizardContext getContext() {
    return myContext;
  }

  public void addSettingsField(@NotNull String label, @NotNull JComponent field) {
    myForm.addLabeledComponent(label, field);
  }

  public void addSettingsComponent(@NotNull JComponent component) {
    myForm.addComponent(component);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myForm.getPanel();
  }
}
