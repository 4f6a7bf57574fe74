// Stand-in for the IntelliJ Platform class ValidationInfo: a validation message anchored to a component.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValidationInfo {
  @NotNull public final String message;
  @Nullable public final JComponent component;

  public ValidationInfo(@NotNull String message, @Nullable JComponent component) {
    this.message = message;
    this.component = component;
  }
}
