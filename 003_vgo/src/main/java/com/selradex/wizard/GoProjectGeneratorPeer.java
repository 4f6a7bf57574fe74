/*
 * Base for the settings panel of a new Go project. Subclasses build their panel in
 * createSettingsPanel. To do so they can call createSdkCombo to get a labeled SDK chooser, and the
 * protected createSettingsPanel helper to stack the location field and their own components in a
 * form. getSdkFromCombo later reads the chosen SDK back for the settings.
 */
package com.selradex.wizard;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings panel of a new Go project: the location, the SDK and the generator's own fields.
 */
public abstract class GoProjectGeneratorPeer<T extends GoNewProjectSettings> implements ProjectGeneratorPeer<T> {
  /**
   * Set only by createSdkCombo; until that runs it stays null and getSdkFromCombo returns
   * GoSdk.NULL.
   */
  @Nullable protected GoSdkChooserCombo mySdkCombo;

  @NotNull
  public abstract JPanel createSettingsPanel(@NotNull Disposable parentDisposable,
                                             @NotNull LabeledComponent<TextFieldWithBrowseButton> locationComponent);

  @NotNull
  protected LabeledComponent<GoSdkChooserCombo> createSdkCombo(@NotNull Disposable parentDisposable) {
    mySdkCombo = new GoSdkChooserCombo();
    return LabeledComponent.create(mySdkCombo, "Project SDK:", BorderLayout.WEST);
  }

  @NotNull
  protected GoSdk getSdkFromCombo() {
    // GoSdk.NULL, not null, marks "no SDK chosen", matching how the generator checks settings.sdk.
    return mySdkCombo != null ? mySdkCombo.getSdk() : GoSdk.NULL;
  }

  @NotNull
  protected JPanel createSettingsPanel(@NotNull LabeledComponent<TextFieldWithBrowseButton> locationComponent,
                                       @NotNull JComponent... components) {
    // The location field comes first, then the components in the order given; with none, the panel
    // holds only the location field.
    FormBuilder builder = FormBuilder.createFormBuilder().addComponent(locationComponent);
    for (JComponent component : components) {
      builder.addComponent(component);
    }
    return builder.getPanel();
  }
}
