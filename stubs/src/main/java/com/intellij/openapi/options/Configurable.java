// Stand-in for the IntelliJ Platform class Configurable: a settings page with its component, reset, modified check and apply.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Configurable {
  @NotNull
  String getDisplayName();

  @Nullable
  JComponent createComponent();

  boolean isModified();

  void apply();

  void reset();

  void disposeUIResources();
}
