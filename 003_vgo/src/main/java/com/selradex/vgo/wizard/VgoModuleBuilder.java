/*
 * Adds a Go-modules project type to the new project/module wizard and reuses its settings widgets
 * elsewhere through public static helpers. The settings step adds an SDK chooser, a tool path
 * field, an environment field and a vendoring checkbox. Each widget's listener writes into one of
 * three instance fields, and those listeners are removed when the wizard context is disposed. When
 * the module is created, `moduleCreated` passes the fields to `vgoModuleCreated`. That method
 * schedules creation of a `go.mod` file in the content root and switches on the project's module
 * integration with the chosen settings.
 */
package com.selradex.vgo.wizard;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoModuleBuilderBase;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.selradex.ui.GoExecutablePathField;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.configuration.VgoEnvironmentVariablesField;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.configuration.VgoSettings;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.AbstractQuery;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.ui.UI;
import com.intellij.webcore.util.ProcessOutputCatcher;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleBuilder extends GoModuleBuilderBase {
  public static final String DESCRIPTION = "Create the Go modules project to develop Go applications and libraries " +
                                           "that use Go modules for dependency management.";

  /**
   * An empty path means the project SDK's own `go` is used, which is what the field's empty-value
   * renderer shows. The value is kept current by the text consumer given to `createVgoPathField`.
   */
  private String myVgoExecutablePath = "";
  private Map<String, String> myEnvironment = Collections.emptyMap();
  /**
   * This is seeded from the checkbox's initial state and then tracked by a change listener. It
   * stays false if the checkbox is never shown.
   */
  private boolean myVendoringMode;

  @Override
  public String getPresentableName() {
    return GoBundle.message("go.settings.modules.display.name");
  }

  @Override
  public Icon getNodeIcon() {
    return GoIcons.ICON;
  }

  @Override
  protected void moduleCreated(@NotNull Module module, boolean isCreatingNewProject) {
    // GOPATH-wide indexing is turned off only for brand-new projects, so an existing project keeps
    // its setting.
    if (isCreatingNewProject) {
      GoProjectLibrariesService.getInstance(module.getProject()).setIndexEntireGopath(false);
    }
    vgoModuleCreated(module, myVgoExecutablePath, myEnvironment, myVendoringMode, isCreatingNewProject, getContentEntryPath());
  }

  @Override
  public ModuleWizardStep modifyProjectTypeStep(@NotNull SettingsStep settingsStep) {
    WizardContext wizardContext = settingsStep.getContext();
    Project project = wizardContext.getProject();
    Disposable disposable = wizardContext.getDisposable();
    GoSdkChooserCombo sdkCombo = null;
    // An SDK chooser appears only for a new project or when the project's default SDK is invalid.
    // Otherwise `sdkCombo` stays null, and the helpers below fall back to the project's SDK.
    if (wizardContext.isCreatingNewProject() || project != null && !GoSdkService.getInstance(project).getSdk(null).isValid()) {
      sdkCombo = createSdkCombo(disposable);
      settingsStep.addSettingsField("Project SDK:", sdkCombo);
    }

    // When these fields are hidden, the instance fields keep their defaults: empty path, empty
    // environment and no vendoring. `vgoModuleCreated` then skips writing settings, because
    // integration is already enabled.
    if (wizardContext.isCreatingNewProject() || project != null && !VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      GoExecutablePathField vgoPathField = createVgoPathField(project, sdkCombo, disposable, (String text) -> myVgoExecutablePath = text);
      settingsStep.addSettingsField(vgoPathField.getTitle() + ":",  vgoPathField);
      settingsStep.addSettingsField("Environment:", createEnvironmentField(disposable));

      JBCheckBox vendoringCheckbox = createVendoringCheckbox(sdkCombo, project, disposable);
      settingsStep.addSettingsComponent(createVendoringCheckboxPanel(vendoringCheckbox));
    }
    return super.modifyProjectTypeStep(settingsStep);
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  private JBCheckBox createVendoringCheckbox(@Nullable GoSdkChooserCombo sdkCombo, @Nullable Project project, @NotNull Disposable disposable) {
    // This delegates to the public overload with a null module, so the enabled state comes from
    // the chooser or the project SDK.
    JBCheckBox vendoringCheckbox = createVendoringCheckbox(sdkCombo, project, null);
    // The value is read once here because the listener only reports later changes.
    myVendoringMode = vendoringCheckbox.isSelected();
    ChangeListener listener = e -> myVendoringMode = vendoringCheckbox.isSelected();
    vendoringCheckbox.addChangeListener(listener);

    Disposer.register(disposable, () -> vendoringCheckbox.removeChangeListener(listener));
    return vendoringCheckbox;
  }

  @NotNull
  private VgoEnvironmentVariablesField createEnvironmentField(@NotNull Disposable disposable) {
    VgoEnvironmentVariablesField environmentField = createEnvironmentField();
    // Each change replaces the whole map with the field's current variables.
    ChangeListener listener = e -> myEnvironment = environmentField.getEnvs();
    environmentField.addChangeListener(listener);

    Disposer.register(disposable, () -> environmentField.removeChangeListener(listener));
    return environmentField;
  }

  @NotNull
  public static VgoEnvironmentVariablesField createEnvironmentField() {
    return new VgoEnvironmentVariablesField(false);
  }

  @NotNull
  public static JPanel createVendoringCheckboxPanel(@NotNull JComponent vendoringCheckbox) {
    return UI.PanelFactory.panel(vendoringCheckbox)
      .withTooltip(GoBundle.message("go.settings.modules.vendoring.checkbox.tooltip"))
      .withTooltipLink(GoBundle.message("go.settings.modules.vendoring.documentation.link.title"),
                       () -> BrowserUtil.browse("https://github.com/golang/go/wiki/Modules#how-do-i-use-vendoring-with-modules-is-vendoring-going-away"))
      .createPanel();
  }

  @NotNull
  public static JBCheckBox createVendoringCheckbox(@Nullable GoSdkChooserCombo sdkCombo, @Nullable Project project, @Nullable Module module) {
    JBCheckBox checkBox = new JBCheckBox(GoBundle.message("go.settings.modules.vendoring.checkbox"), true);
    if (sdkCombo != null) {
      // Vendoring is forced on by default for SDKs that support modules with vendor, so the
      // checkbox is disabled for them. It still reports its selected state, which starts as true.
      // The state is re-evaluated on every SDK change.
      checkBox.setEnabled(!sdkCombo.getSdk().supportsModulesWithVendorByDefault());
      sdkCombo.addChangedListener(e -> checkBox.setEnabled(!sdkCombo.getSdk().supportsModulesWithVendorByDefault()));
    }
    else {
      // Without a chooser, the checkbox changes only for a valid SDK; otherwise it stays enabled.
      GoSdk sdk = project != null ? GoSdkService.getInstance(project).getSdk(module) : GoSdk.NULL;
      if (sdk.isValid()) {
        checkBox.setEnabled(!sdk.supportsModulesWithVendorByDefault());
      }
    }
    return checkBox;
  }

  public static GoExecutablePathField createVgoPathField(@Nullable Project project,
                                                         @Nullable GoSdkChooserCombo sdkChooserCombo,
                                                         @NotNull Disposable parent,
                                                         @NotNull Consumer<? super String> textConsumer) {
    GoExecutablePathField result =
      new GoExecutablePathField("Vgo Executable", VgoSettings.getInstance().getExecutablePaths());
    result.setEmptyValueRenderer(r -> r.append("Project SDK", SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES));

    // This SDK stands in for the chooser in the version check and as `GOROOT` when no chooser
    // exists.
    GoSdk defaultGoSdk = project != null ? GoSdkService.getInstance(project).getSdk(null) : GoSdk.NULL;
    if (sdkChooserCombo != null) {
      // An SDK that supports modules natively needs no separate tool, so the path resets to empty.
      // This happens at start and again on each SDK change, after clearing versions cached for the
      // old SDK.
      if (sdkChooserCombo.getSdk().supportsModules()) {
        result.setPath("");
      }
      sdkChooserCombo.addChangedListener(e -> {
        result.clearUnknownVersions();
        if (sdkChooserCombo.getSdk().supportsModules()) {
          result.setPath("");
        }
      });
    }
    result.setVersionFetcher(path -> {
      // An empty path is checked against the SDK itself. For example, an SDK at version 1.10
      // without module support yields an invalid result reading "Go 1.10 doesn't support Go
      // modules". A NULL SDK is reported as valid with its version.
      if (path.isEmpty()) {
        GoSdk sdk = sdkChooserCombo != null ? sdkChooserCombo.getSdk() : defaultGoSdk;
        if (sdk != GoSdk.NULL && !sdk.supportsModules()) {
          String sdkVersion = sdk.getVersion();
          String version = StringUtil.isNotEmpty(sdkVersion) ? "Go " + sdkVersion : "Go";
          return new GoExecutablePathField.FetchVersionResult(false, version + " doesn't support Go modules");
        }
        return new GoExecutablePathField.FetchVersionResult(true, sdk.getVersion());
      }
      try {
        // This runs `<path> version` with `GOROOT` pointing at the chosen SDK's home, so the tool
        // resolves against that SDK.
        GeneralCommandLine commandLine =
          new GeneralCommandLine(path).withParameters("version").withEnvironment("GOROOT", sdkChooserCombo != null ? sdkChooserCombo.getSdk().getHomePath() : defaultGoSdk.getHomePath());
        KillableColoredProcessHandler processHandler = new KillableColoredProcessHandler(commandLine, false);
        processHandler.setShouldDestroyProcessRecursively(true);
        processHandler.setShouldKillProcessSoftly(true);
        // The registry value is in seconds, so multiplying by 1000 turns 30 into a 30000 ms wait.
        int timeoutMs = Registry.intValue("command.line.execution.timeout") * 1000;
        String output = new ProcessOutputCatcher(processHandler).run(null, timeoutMs).getStdout();
        // The version is everything after the first `go:` in stdout. If that marker is missing or
        // nothing follows it, `nullize` gives null and the result is marked invalid.
        String resultVersion = StringUtil.substringAfter(output, "go:");
        return new GoExecutablePathField.FetchVersionResult(StringUtil.isNotEmpty(resultVersion), StringUtil.nullize(resultVersion));
      }
      catch (ExecutionException ignored) {
      }
      // This is reached when the process cannot be started.
      return new GoExecutablePathField.FetchVersionResult(false, null);
    });

    result.discover(new AbstractQuery<String>() {
      @Override
      protected boolean processResults(@NotNull final Processor<? super String> consumer) {
        // Suggested paths are executables named `vgo` found through the GOPATH, keeping only those
        // whose files are valid.
        GoSdkUtil.processExecutablesInGoPath("vgo", project, null,
                                             value -> value.isValid() && consumer.process(value.getPath()));
        return false;
      }
    });
    // The consumer receives the initial path immediately and then the new path after every change,
    // so the caller's copy never lags the field.
    textConsumer.consume(result.getPath());
    result.addChangedListener(__ -> textConsumer.consume(result.getPath()));

    // The field is disposed along with `parent`.
    Disposer.register(parent, result);
    return result;
  }

  public static void vgoModuleCreated(@NotNull Module module,
                                      @NotNull String vgoExecutablePath,
                                      @NotNull Map<String, String> environment,
                                      boolean vendoringMode,
                                      boolean isCreatingNewProject,
                                      @Nullable String contentRoot) {
    // `go.mod` is written later on the UI thread inside a write action, because VFS changes
    // require one. Nothing happens when no content root is given.
    if (!StringUtil.isEmpty(contentRoot)) {
      ApplicationManager.getApplication().invokeLater(() -> WriteAction.run(() -> {
        try {
          VirtualFile root = VfsUtil.createDirectoryIfMissing(contentRoot);
          createGoModFile(module, root);
        }
        catch (IOException ignored) {
        }
      }));
    }
    // Settings are written only for a new project or while integration is off, so an existing
    // project's tool configuration is not overwritten. The environment is also added to the global
    // history.
    if (isCreatingNewProject || !VgoProjectSettings.getInstance(module.getProject()).isIntegrationEnabled()) {
      VgoSettings vgoGlobalSettings = VgoSettings.getInstance();
      VgoProjectSettings vgoProjectSettings = VgoProjectSettings.getInstance(module.getProject());
      vgoProjectSettings.setIntegrationEnabled(true);
      vgoProjectSettings.setAutoVendoringMode(vendoringMode);
      vgoProjectSettings.setEnvironment(environment);
      vgoGlobalSettings.addEnvironmentVars(environment);
      // An empty path leaves the project's stored path unchanged, and the global list gains no
      // blank entry.
      if (!vgoExecutablePath.isEmpty()) {
        vgoGlobalSettings.addExecutablePath(vgoExecutablePath);
        vgoProjectSettings.setExecutablePath(vgoExecutablePath);
      }
    }
  }

  @Nullable
  public static VirtualFile createGoModFile(@NotNull Module module, @Nullable VirtualFile contentRootDir) throws IOException {
    if (contentRootDir != null) {
      VirtualFile goModFile = contentRootDir.createChildData(module, "go.mod");
      String moduleName = null;
      PsiDirectory directory = PsiManager.getInstance(module.getProject()).findDirectory(contentRootDir);
      if (directory != null) {
        // The module name is the import path of the package in this directory, computed according
        // to the module's vendoring setting.
        moduleName = GoPackage.in(directory, "").getImportPath(GoVendoringUtil.isVendoringEnabled(module));
      }
      // Without a PSI directory, the directory name is used. For a root named `hello`, the file
      // content is `module "hello"`, written as UTF-8 bytes.
      String content = "module \"" + ObjectUtils.notNull(moduleName, contentRootDir.getName()) + "\"";
      goModFile.setBinaryContent(content.getBytes(CharsetToolkit.UTF8_CHARSET));
      return goModFile;
    }
    // A null content root creates nothing and returns null.
    return null;
  }
}
