// Stand-in for the IntelliJ Platform class DumbAwareAction: an action available while indexes are being built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

import org.jetbrains.annotations.Nullable;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {
  }

  protected DumbAwareAction(@Nullable String text) {
    super(text);
  }
}
