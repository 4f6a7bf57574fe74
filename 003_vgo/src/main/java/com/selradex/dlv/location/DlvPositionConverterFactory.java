/*
 * Lets plugins supply the converter between local files and Delve's file paths. createConverter
 * asks each registered factory in extension order and otherwise falls back to
 * DefaultDlvPositionConverter, so callers always get a converter.
 */
package com.selradex.dlv.location;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DlvPositionConverterFactory {
  ExtensionPointName<DlvPositionConverterFactory> EP_NAME = ExtensionPointName.create("com.selradex.dlvPositionConverterFactory");

  @Nullable
  DlvPositionConverter createPositionConverter(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remoteFilePaths);

  /**
   * The converter of the first factory that gives one, else the default converter.
   */
  @NotNull
  static DlvPositionConverter createConverter(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remoteFilePaths) {
    for (DlvPositionConverterFactory factory : EP_NAME.getExtensionList()) {
      DlvPositionConverter converter = factory.createPositionConverter(project, module, remoteFilePaths);
      // A null means this factory does not handle the project or module, so the next factory is
      // asked.
      if (converter != null) {
        return converter;
      }
    }
    return new DefaultDlvPositionConverter(project, remoteFilePaths);
  }
}
