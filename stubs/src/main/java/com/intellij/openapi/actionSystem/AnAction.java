// Stand-in for the IntelliJ Platform class AnAction: an action with a template presentation, updated and performed on an event.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnAction {
  private final Presentation myTemplatePresentation = new Presentation();

  protected AnAction() {
  }

  protected AnAction(@Nullable String text) {
    myTemplatePresentation.setText(text);
  }

  @NotNull
  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  @Nullable
  public final String getTemplateText() {
    return myTemplatePresentation.getText();
  }

  public void update(@NotNull AnActionEvent e) {
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  @Override
  public String toString() {
    return String.valueOf(getTemplateText());
  }
}
