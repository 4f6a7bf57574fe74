// Stand-in for the IntelliJ Platform class FileTypeManager: the file type registry of the host.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public class FileTypeManager extends FileTypeRegistry {
  FileTypeManager() {
  }

  @NotNull
  public static FileTypeManager getInstance() {
    return (FileTypeManager)FileTypeRegistry.getInstance();
  }
}
