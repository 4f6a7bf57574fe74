/*
 * Declares the extension point for run configuration extensions and the two static loops that
 * drive them. extendCreatedConfigurationByExtensions calls extendCreatedConfiguration on each
 * extension whose isApplicableFor accepts the configuration. patchCommandLineByExtensions also
 * requires isEnabledFor with the runner settings before it calls patchCommandLine. Both loops
 * follow extension list order, so a later extension sees, and can override, an earlier one's
 * changes.
 */
package com.selradex.execution.extension;

import com.selradex.execution.GoRunConfigurationBase;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adjusts Go run configurations: when they are created from a location and when their command
 * line is built.
 */
public abstract class GoRunConfigurationExtension {
  public static final ExtensionPointName<GoRunConfigurationExtension> EP_NAME =
    ExtensionPointName.create("com.selradex.runConfigurationExtension");

  protected abstract void extendCreatedConfiguration(@NotNull GoRunConfigurationBase<?> configuration, @NotNull Location location);

  public abstract boolean isApplicableFor(@NotNull GoRunConfigurationBase<?> configuration);

  /**
   * Only asked after isApplicableFor has returned true; runnerSettings may be null.
   */
  public abstract boolean isEnabledFor(@NotNull GoRunConfigurationBase<?> applicableConfiguration, @Nullable RunnerSettings runnerSettings);

  protected abstract void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                                           @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId);

  public static void extendCreatedConfigurationByExtensions(@NotNull GoRunConfigurationBase<?> configuration, @NotNull Location location) {
    for (GoRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      if (extension.isApplicableFor(configuration)) {
        extension.extendCreatedConfiguration(configuration, location);
      }
    }
  }

  public static void patchCommandLineByExtensions(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                                                  @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId) {
    for (GoRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      // The && stops at isApplicableFor, so isEnabledFor is never called for a configuration the
      // extension does not handle.
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
        extension.patchCommandLine(configuration, runnerSettings, cmdLine, runnerId);
      }
    }
  }
}
