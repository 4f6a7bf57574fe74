/*
 * Defines the new-project wizard entry for vgo projects, with its name, logo and description taken
 * from shared resources. The nested peer builds the settings panel (SDK combo, vgo executable
 * path, environment variables, vendoring checkbox) and stores the widgets in fields. Its
 * getSettings reads those widgets into a VgoNewProjectSettings value. doGenerateProject then
 * receives that value and passes its parts, with the base directory path, to
 * VgoModuleBuilder.vgoModuleCreated, after switching off whole-GOPATH indexing for the project.
 */
package com.selradex.vgo.wizard;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.sdk.GoSdk;
import com.selradex.ui.GoExecutablePathField;
import com.selradex.vgo.configuration.VgoEnvironmentVariablesField;
import com.selradex.wizard.GoNewProjectSettings;
import com.selradex.wizard.GoProjectGenerator;
import com.selradex.wizard.GoProjectGeneratorPeer;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DefaultProjectFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.EmptyConsumer;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoProjectGenerator extends GoProjectGenerator<VgoProjectGenerator.VgoNewProjectSettings> {
  @Override
  @Nls
  @NotNull
  public String getName() {
    return GoBundle.message("go.settings.modules.display.name");
  }

  @Nullable
  @Override
  public Icon getLogo() {
    return GoIcons.ICON;
  }

  @Nullable
  @Override
  public String getDescription() {
    return VgoModuleBuilder.DESCRIPTION;
  }

  /**
   * Runs once the project and module exist; the settings come from the peer's getSettings.
   */
  @Override
  public void doGenerateProject(@NotNull Project project,
                                @NotNull VirtualFile baseDir,
                                @NotNull VgoNewProjectSettings settings,
                                @NotNull Module module) {
    // Whole-GOPATH indexing is turned off for the new project before the vgo module is configured.
    GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(false);
    VgoModuleBuilder.vgoModuleCreated(module, settings.vgoExecutablePath, settings.environment, settings.vendoringMode, true, baseDir.getPath());
  }

  @NotNull
  @Override
  public ValidationResult validate(@NotNull String baseDirPath) {
    // Every base directory path is accepted, since this method makes no checks.
    return ValidationResult.OK;
  }

  @NotNull
  @Override
  public ProjectGeneratorPeer<VgoNewProjectSettings> createPeer() {
    return new VgoProjectGeneratorPeer();
  }

  /**
   * Keeps the three vgo widgets between createSettingsPanel and getSettings; the fields stay null
   * until the panel has been built.
   */
  private static class VgoProjectGeneratorPeer extends GoProjectGeneratorPeer<VgoNewProjectSettings> {
    private GoExecutablePathField myVgoPathTextField;
    private VgoEnvironmentVariablesField myEnvironmentField;
    private JBCheckBox myVendoringCheckBox;

    @NotNull
    @Override
    public JPanel createSettingsPanel(@NotNull Disposable parentDisposable,
                                      @NotNull LabeledComponent<TextFieldWithBrowseButton> locationComponent) {
      LabeledComponent<?> sdkComboComponent = createSdkCombo(parentDisposable);
      // The path field and vendoring checkbox are tied to the IDE's default project, because this
      // panel is built before doGenerateProject is handed the new project.
      Project defaultProject = DefaultProjectFactory.getInstance().getDefaultProject();
      // mySdkCombo comes from the base peer and is used here only after createSdkCombo has run on
      // the line above, so keep that order; EmptyConsumer means path edits trigger no callback.
      myVgoPathTextField = VgoModuleBuilder.createVgoPathField(defaultProject, mySdkCombo, parentDisposable, EmptyConsumer.getInstance());
      LabeledComponent<?> labeledVgoPath = LabeledComponent.create(myVgoPathTextField, myVgoPathTextField.getTitle(), BorderLayout.WEST);
      myEnvironmentField = VgoModuleBuilder.createEnvironmentField();
      LabeledComponent<?> labeledEnvironmentField = LabeledComponent.create(myEnvironmentField,
                                                                      GoBundle.message("go.settings.modules.environment.label"),
                                                                      BorderLayout.WEST);
      myVendoringCheckBox = VgoModuleBuilder.createVendoringCheckbox(mySdkCombo, defaultProject, null);
      JComponent vendoringPanel = VgoModuleBuilder.createVendoringCheckboxPanel(myVendoringCheckBox);
      return createSettingsPanel(locationComponent, sdkComboComponent, labeledVgoPath, labeledEnvironmentField, vendoringPanel);
    }

    @Override
    @NotNull
    public VgoNewProjectSettings getSettings() {
      // Null checks let this run even if the panel was never built, in which case it yields an
      // empty path, an empty map and vendoring off.
      String vgoExecutablePath = myVgoPathTextField != null ? myVgoPathTextField.getPath() : "";
      Map<String, String> environment = myEnvironmentField != null ? myEnvironmentField.getEnvs() : Collections.emptyMap();
      boolean vendoringMode = myVendoringCheckBox != null && myVendoringCheckBox.isSelected();
      return new VgoNewProjectSettings(getSdkFromCombo(), vgoExecutablePath, environment, vendoringMode);
    }
  }

  /**
   * Carries the chosen SDK plus the vgo path, environment map and vendoring flag; the constructor
   * stores the map reference as given, without copying it.
   */
  public static class VgoNewProjectSettings extends GoNewProjectSettings {
    public final String vgoExecutablePath;
    public final Map<String, String> environment;
    public final boolean vendoringMode;

    public VgoNewProjectSettings(@NotNull GoSdk sdk, @NotNull String vgoExecutablePath, @NotNull Map<String, String> environment, boolean vendoringMode) {
      super(sdk);
      this.vgoExecutablePath = vgoExecutablePath;
      this.environment = environment;
      this.vendoringMode = vendoringMode;
    }
  }
}
