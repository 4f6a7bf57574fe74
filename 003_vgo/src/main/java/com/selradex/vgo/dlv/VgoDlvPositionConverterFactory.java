/*
 * Creates the module-aware position converter, wrapped in the caching converter, only when Go
 * modules integration is enabled for the project.
 */
package com.selradex.vgo.dlv;

import com.selradex.dlv.location.DlvPositionConverter;
import com.selradex.dlv.location.DlvPositionConverterFactory;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDlvPositionConverterFactory implements DlvPositionConverterFactory {
  
  @Nullable
  @Override
  public DlvPositionConverter createPositionConverter(@NotNull Project project,
                                                      @Nullable Module module,
                                                      @NotNull Set<String> remoteFilePaths) {
    if (VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      DlvPositionConverter converter = new VgoDlvPositionConverter(project, module, remoteFilePaths);
      return new DlvPositionConverter.Caching(converter);
    }
    // Integration is off, so this factory supplies no converter.
    return null;
  }
}
