/*
 * Adapts Go run configurations so that they launch through a separately configured module-aware
 * tool whenever the project's integration setting is on. When a configuration is created from a
 * location, scratch files get Go module mode switched off through `GO111MODULE=off`. Application
 * configurations also get their working directory set to the enclosing module root. When the
 * command line is patched, the SDK's `go` executable is swapped for the configured tool, both as
 * the command and wherever it appears as an exact parameter. For `build` and `test`, any `-i` flag
 * is dropped.
 */
package com.selradex.vgo.run;

import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.execution.extension.GoRunConfigurationExtension;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoRunConfigurationExtension extends GoRunConfigurationExtension {
  @Override
  protected void extendCreatedConfiguration(@NotNull GoRunConfigurationBase<?> configuration, @NotNull Location location) {
    VirtualFile scriptFile = location.getVirtualFile();
    if (ScratchUtil.isScratch(scriptFile)) {
      configuration.getCustomEnvironment().put("GO111MODULE", "off");
    }
    if (configuration instanceof GoApplicationConfiguration) {
      Module module = configuration.getConfigurationModule().getModule();
      // With no module, the search covers the whole project, and the null module is still passed
      // on to `findParentModuleRoot`.
      GlobalSearchScope scope = module != null ? GoUtil.moduleScope(module) : GlobalSearchScope.projectScope(configuration.getProject());
      VirtualFile root = VgoUtil.findParentModuleRoot(scope, module, scriptFile);
      // If no enclosing module root is found, the working directory keeps whatever value the
      // configuration already had.
      if (root != null) {
        configuration.setWorkingDirectory(root.getPath());
      }
    }
  }

  @Override
  public boolean isApplicableFor(@NotNull GoRunConfigurationBase configuration) {
    VgoProjectSettings settings = VgoProjectSettings.getInstance(configuration.getProject());
    // This project setting alone decides applicability; since `isEnabledFor` always returns true,
    // every applicable configuration is patched.
    return settings.isIntegrationEnabled();
  }

  @Override
  public boolean isEnabledFor(@NotNull GoRunConfigurationBase applicableConfiguration, @Nullable RunnerSettings runnerSettings) {
    return true;
  }

  @Override
  protected void patchCommandLine(@NotNull GoRunConfigurationBase configuration, @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId) {
    VgoProjectSettings settings = VgoProjectSettings.getInstance(configuration.getProject());
    String vgoExecutablePath = settings.getExecutablePath();
    // With no tool path configured, the command line is left exactly as the Go run configuration
    // built it.
    if (vgoExecutablePath.isEmpty()) {
      return;
    }

    Project project = configuration.getProject();
    Module module = configuration.getConfigurationModule().getModule();
    // The `go` binary is located under the home path of the SDK bound to the configuration's
    // module, which may be null.
    String goExecutablePath = GoSdkUtil.getGoExecutablePath(GoSdkService.getInstance(project).getSdk(module).getHomePath());
    if (goExecutablePath == null) {
      return;
    }
    // the go executable is replaced by the vgo one, both as the command and among the parameters
    boolean filterOutInstallParameter = false;
    // The comparison follows the platform's file-system case rules. For example, an exe of
    // `<sdk>/bin/go` with parameters `build -i ./...` becomes the tool path, with `-i` marked for
    // removal.
    if (FileUtil.comparePaths(goExecutablePath, cmdLine.getExePath()) == 0) {
      cmdLine.setExePath(vgoExecutablePath);
      String firstParameter = ContainerUtil.getFirstItem(cmdLine.getParametersList().getList());
      // '-i' is dropped for 'build' and 'test' commands
      filterOutInstallParameter = "build".equals(firstParameter) || "test".equals(firstParameter);
    }
    List<String> newParameters = new ArrayList<>();
    ParametersList list = cmdLine.getParametersList();
    // This pass runs even when the exe path did not match. Parameter matches use plain string
    // equality, and `-i` is filtered only when the exe was replaced by a `build` or `test`
    // command.
    for (String parameter : list.getParameters()) {
      if (goExecutablePath.equals(parameter)) {
        newParameters.add(vgoExecutablePath);
      }
      else if (!(filterOutInstallParameter && "-i".equals(parameter))) {
        newParameters.add(parameter);
      }
    }
    // The list is rebuilt from the collected copy rather than edited while it is being iterated.
    list.clearAll();
    list.addAll(newParameters);
  }
}
