/*
 * Plugs Go module support into the shared dependency-manager integration flow, naming go.mod as
 * the file that triggers it. It reads the project setting, decides whether a go.mod directory is a
 * module, and turns the setting on with defaults when the project layout allows. It relays setting
 * changes to listeners and supplies the advertiser and settings dialog used to prompt the user.
 */
package com.selradex.vgo.configuration;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.tools.GoDependencyManagerIntegrator;
import com.selradex.tools.GoExternalToolAdvertiser;
import com.selradex.tools.GoExternalToolIntegrationListener;
import com.selradex.vgo.VgoUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class VgoIntegrator extends GoDependencyManagerIntegrator {
  public VgoIntegrator(@NotNull Project project) {
    super(project);
  }

  @NotNull
  @Override
  protected String getIntegratorId() {
    return "vgo.integrator";
  }

  @Override
  public boolean isIntegrationEnabled() {
    // Reading the setting is asserted to happen on the event dispatch thread, and a call from any
    // other thread fails the assertion.
    ApplicationManager.getApplication().assertIsDispatchThread();
    return VgoProjectSettings.getInstance(myProject).isIntegrationEnabled();
  }

  @NotNull
  @Override
  protected String getIntegrationFileName() {
    return "go.mod";
  }

  @Override
  protected boolean canEnableIntegration(@NotNull Module goModule, @NotNull VirtualFile goModFile, @NotNull ProgressIndicator indicator) {
    // The go.mod file's parent directory is the candidate module root.
    return VgoUtil.isVgoModule(goModule, goModFile.getParent());
  }

  @Override
  protected boolean enableIntegrationWithDefaultConfig() {
    ApplicationManager.getApplication().assertIsDispatchThread();
    GoSdk sdk = GoSdkService.getInstance(myProject).getSdk(null);
    // Refuses when no SDK is configured (GoSdk.NULL) or the SDK lacks module support, leaving the
    // settings untouched.
    if (sdk == GoSdk.NULL || !sdk.supportsModules()) return false;
    // Checked before any write, so a false result never leaves the setting half-enabled.
    if (!contentRootsAreVgoModules()) return false;
    VgoProjectSettings settings = VgoProjectSettings.getInstance(myProject);
    settings.setIntegrationEnabled(true);
    // Clears any stored executable path as part of the default configuration.
    settings.setExecutablePath("");
    return true;
  }

  // True only if the project has a single Go module and all of its content roots are Go modules
  private boolean contentRootsAreVgoModules() {
    // getOnlyItem yields null for zero or several Go modules, so a project with two Go modules is
    // never enabled automatically.
    Module module = ContainerUtil.getOnlyItem(GoSdkUtil.getGoModules(myProject));
    if (module == null) return false;
    // all() is true for an empty array, so a lone module with no content roots passes.
    return ContainerUtil.all(Arrays.asList(ModuleRootManager.getInstance(module).getContentRoots()), root -> {
      return VgoUtil.isVgoModule(module, root);
    });
  }

  @Override
  public void addListener(@NotNull GoExternalToolIntegrationListener listener, @NotNull Disposable disposable) {
    // The connection is tied to the disposable, so the subscription ends when the disposable is
    // disposed.
    MessageBusConnection connection = myProject.getMessageBus().connect(disposable);
    connection.subscribe(VgoProjectSettings.VGO_INTEGRATION_TOPIC,
                         () -> {
                           // Every topic message rechecks the setting, so the listener hears only
                           // while integration is on and may be notified again while it stays on.
                           if (VgoProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
                             listener.integrationEnabled();
                           }
                         });
  }

  @NotNull
  @Override
  public GoExternalToolAdvertiser createAdvertiser() {
    // Each call builds a new advertiser that shares this integrator.
    return new VgoAdvertiser(myProject, this);
  }

  @NotNull
  @Override
  protected String getToolName() {
    return "Go Modules";
  }

  @NotNull
  @Override
  protected String getIntegrationFilesDetectedNotificationTitle() {
    return "Go Modules are detected";
  }

  @Override
  protected void showSettings() {
    // Opens the module settings with dialogMode set to true.
    ShowSettingsUtil.getInstance().editConfigurable(myProject, new VgoConfigurable(myProject, true));
  }
}
