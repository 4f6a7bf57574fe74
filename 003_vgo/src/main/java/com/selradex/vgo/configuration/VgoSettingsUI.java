/*
 * Builds the vgo project settings panel and moves values between its controls and
 * VgoProjectSettings. getComponent creates the controls and must run before reset, isModified and
 * apply, which do nothing or report no change while any control is null; dispose sets them back to
 * null. apply writes each value into the project settings and also records the executable path and
 * environment in the application-wide VgoSettings history. The integration checkbox drives the
 * enabled state of the other controls, and the vendoring checkbox also depends on the project's Go
 * SDK.
 */
package com.selradex.vgo.configuration;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.ui.GoExecutablePathField;
import com.selradex.vgo.wizard.VgoModuleBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.EmptyConsumer;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoSettingsUI implements ConfigurableUi<VgoProjectSettings>, Disposable {
  @Nullable private JCheckBox myEnableIntegrationCheckBox;
  @Nullable private GoExecutablePathField myExecutablePathField;
  @Nullable private VgoEnvironmentVariablesField myEnvironmentField;
  @Nullable private JBCheckBox myVendoringCheckBox;

  @NotNull private final Project myProject;
  /**
   * When true, getComponent gives the panel a preferred size of 400 by 250 scaled units.
   */
  private final boolean myDialogMode;

  public VgoSettingsUI(@NotNull Project project, boolean dialogMode) {
    myProject = project;
    myDialogMode = dialogMode;
  }

  @Override
  public void reset(@NotNull VgoProjectSettings settings) {
    if (myEnableIntegrationCheckBox != null && myExecutablePathField != null && myEnvironmentField != null && myVendoringCheckBox != null) {
      myEnableIntegrationCheckBox.setSelected(settings.isIntegrationEnabled());
      myExecutablePathField.setPath(settings.getExecutablePath());
      myEnvironmentField.setEnvs(settings.getEnvironment());
      myVendoringCheckBox.setSelected(settings.isAutoVendoringMode());
    }
  }

  /**
   * The executable path is compared with FileUtil.comparePaths instead of plain string equality.
   */
  @Override
  public boolean isModified(@NotNull VgoProjectSettings settings) {
    if (myEnableIntegrationCheckBox != null && myExecutablePathField != null && myEnvironmentField != null && myVendoringCheckBox != null) {
      return myEnableIntegrationCheckBox.isSelected() != settings.isIntegrationEnabled() ||
             !settings.getEnvironment().equals(myEnvironmentField.getEnvs()) ||
             settings.isAutoVendoringMode() != myVendoringCheckBox.isSelected() ||
             FileUtil.comparePaths(myExecutablePathField.getPath(), settings.getExecutablePath()) != 0;
    }
    return false;
  }

  /**
   * The project settings setters act only on real changes. The VgoSettings history is updated on
   * every apply, though, which moves the current path and variable values to the front even when
   * they are unchanged.
   */
  @Override
  public void apply(@NotNull VgoProjectSettings settings) {
    if (myEnableIntegrationCheckBox != null && myExecutablePathField != null && myEnvironmentField != null && myVendoringCheckBox != null) {
      settings.setIntegrationEnabled(myEnableIntegrationCheckBox.isSelected());
      settings.setAutoVendoringMode(myVendoringCheckBox.isSelected());

      VgoSettings appSettings = VgoSettings.getInstance();
      settings.setExecutablePath(myExecutablePathField.getPath());
      appSettings.addExecutablePath(myExecutablePathField.getPath());
      
      settings.setEnvironment(myEnvironmentField.getEnvs());
      appSettings.addEnvironmentVars(myEnvironmentField.getEnvs());
    }
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    // Each call creates fresh controls that replace any earlier ones. The integration checkbox is
    // built last because it enables and disables the other controls.
    myExecutablePathField = VgoModuleBuilder.createVgoPathField(myProject, null, this, EmptyConsumer.getInstance());
    myEnvironmentField = VgoModuleBuilder.createEnvironmentField();
    myVendoringCheckBox = VgoModuleBuilder.createVendoringCheckbox(null, null, null);
    myEnableIntegrationCheckBox = createEnableVgoIntegrationCheckBox(this, myVendoringCheckBox, myExecutablePathField, myEnvironmentField);

    JPanel form = FormBuilder.createFormBuilder()
      .addComponent(myEnableIntegrationCheckBox)
      .addLabeledComponent(myExecutablePathField.getTitle() + ":", myExecutablePathField)
      .addLabeledComponent(GoBundle.message("go.settings.modules.environment.label"), myEnvironmentField)
      .addComponent(VgoModuleBuilder.createVendoringCheckboxPanel(myVendoringCheckBox), 8)
      .getPanel();

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(form, BorderLayout.NORTH);
    if (myDialogMode) {
      panel.setPreferredSize(JBUI.size(400, 250));
    }
    return panel;
  }

  /**
   * Dropping the controls turns later reset, isModified and apply calls into no-ops until
   * getComponent runs again.
   */
  @Override
  public void dispose() {
    myEnableIntegrationCheckBox = null;
    myExecutablePathField = null;
    myEnvironmentField = null;
    myVendoringCheckBox = null;
  }

  /**
   * The initial selection comes from the stored project setting, and the dependent controls are
   * enabled to match it at once. After that, the listener keeps them in step with every toggle.
   * The checkbox is disposed together with the parent Disposable.
   */
  @NotNull
  private JCheckBox createEnableVgoIntegrationCheckBox(@NotNull Disposable parent,
                                                       @NotNull JBCheckBox vendoringCheckBox,
                                                       @NotNull Component... otherDependentComponents) {
    JCheckBox enableVgoIntegrationCheckBox = new JCheckBox(GoBundle.message("go.settings.modules.enable.integration.checkbox"));
    enableVgoIntegrationCheckBox.setSelected(VgoProjectSettings.getInstance(myProject).isIntegrationEnabled());
    setVendoringCheckBoxEnabled(vendoringCheckBox, enableVgoIntegrationCheckBox.isSelected());
    for (Component component : otherDependentComponents) {
      component.setEnabled(enableVgoIntegrationCheckBox.isSelected());
    }
    enableVgoIntegrationCheckBox.addItemListener(e -> {
      boolean selected = e.getStateChange() == ItemEvent.SELECTED;
      setVendoringCheckBoxEnabled(vendoringCheckBox, selected);
      for (Component component : otherDependentComponents) {
        component.setEnabled(selected);
      }
    });
    Disposer.register(parent, () -> UIUtil.dispose(enableVgoIntegrationCheckBox));
    return enableVgoIntegrationCheckBox;
  }

  /**
   * Vendoring can be toggled only while integration is enabled and the SDK is either invalid or
   * does not report supportsModulesWithVendorByDefault.
   */
  private void setVendoringCheckBoxEnabled(@NotNull JBCheckBox vendoringCheckBox, boolean integrationEnabled) {
    GoSdk sdk = GoSdkService.getInstance(myProject).getSdk(null);
    vendoringCheckBox.setEnabled(integrationEnabled && (!sdk.isValid() || !sdk.supportsModulesWithVendorByDefault()));
  }
}
