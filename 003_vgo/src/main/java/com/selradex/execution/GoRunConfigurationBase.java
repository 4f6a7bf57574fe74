/*
 * Holds a Go run configuration's project, name, module choice, environment and working directory,
 * and turns them into a go tool command line. A subclass supplies setupFromFile and
 * getGoToolParameters. setupFromLocation sets the module before calling setupFromFile, so the
 * subclass can see it. createCommandLine resolves the go executable from that module's SDK, then
 * lets extensions patch the finished command.
 */
package com.selradex.execution;

import com.selradex.execution.extension.GoRunConfigurationExtension;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run configuration that runs the go tool of the project SDK in a module, with its own
 * environment and working directory. Run configuration extensions adjust it when it is created
 * from a location and patch its command line.
 */
public abstract class GoRunConfigurationBase<T extends GoRunConfigurationBase<T>> {
  @NotNull private final Project myProject;
  @NotNull private final String myName;
  @NotNull private final GoModuleBasedConfiguration myConfigurationModule = new GoModuleBasedConfiguration();
  /**
   * getCustomEnvironment returns this map itself, so changes made to it reach the next command
   * line; insertion order is kept.
   */
  @NotNull private final Map<String, String> myCustomEnvironment = new LinkedHashMap<>();
  @NotNull private String myWorkingDirectory;

  protected GoRunConfigurationBase(@NotNull Project project, @NotNull String name) {
    myProject = project;
    myName = name;
    // Starts at the project's base path, or the empty string when the project has none.
    myWorkingDirectory = StringUtil.notNullize(project.getBasePath());
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public GoModuleBasedConfiguration getConfigurationModule() {
    return myConfigurationModule;
  }

  @NotNull
  public Map<String, String> getCustomEnvironment() {
    return myCustomEnvironment;
  }

  @NotNull
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setWorkingDirectory(@NotNull String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  protected abstract void setupFromFile(@NotNull VirtualFile file);

  /**
   * The parameters of the go tool, e.g. "run" and the file.
   */
  @NotNull
  protected abstract List<String> getGoToolParameters();

  /**
   * Sets the configuration up for the file of the location, in the file's module.
   */
  @SuppressWarnings("unchecked")
  @NotNull
  public T setupFromLocation(@NotNull Location location) {
    VirtualFile file = location.getVirtualFile();
    if (file != null) {
      myConfigurationModule.setModule(GoUtil.module(myProject, file));
      setupFromFile(file);
      // Extensions run after the subclass has filled its fields, so they can read or override
      // them; a location without a file changes nothing.
      GoRunConfigurationExtension.extendCreatedConfigurationByExtensions(this, location);
    }
    // This cast holds as long as each subclass names itself as T, as GoApplicationConfiguration
    // does.
    return (T)this;
  }

  @NotNull
  public GeneralCommandLine createCommandLine(@Nullable RunnerSettings runnerSettings, @NotNull String runnerId) throws ExecutionException {
    String goExecutablePath =
      GoSdkUtil.getGoExecutablePath(GoSdkService.getInstance(myProject).getSdk(myConfigurationModule.getModule()).getHomePath());
    // Throwing here happens before any command line exists, so no extension is called.
    if (goExecutablePath == null) {
      throw new ExecutionException("Cannot find the go executable of the project SDK");
    }
    GeneralCommandLine commandLine = new GeneralCommandLine(goExecutablePath)
      .withParameters(getGoToolParameters())
      .withEnvironment(myCustomEnvironment)
      .withWorkDirectory(myWorkingDirectory);
    // Parameters, environment and directory are already set, so extensions see the complete
    // command line and may change it.
    GoRunConfigurationExtension.patchCommandLineByExtensions(this, runnerSettings, commandLine, runnerId);
    return commandLine;
  }
}
