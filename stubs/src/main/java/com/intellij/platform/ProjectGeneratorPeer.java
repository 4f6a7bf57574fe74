// Stand-in for the IntelliJ Platform class ProjectGeneratorPeer: the settings UI of a project generator.
package com.intellij.platform;

import org.jetbrains.annotations.NotNull;

public interface ProjectGeneratorPeer<T> {
  @NotNull
  T getSettings();
}
