// Stand-in for the IntelliJ Platform class TestDialogManager: the handler that works dialogs shown without a display.
package com.intellij.openapi.ui;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public final class TestDialogManager {
  @Nullable private static volatile Consumer<DialogWrapper> ourTestDialog;

  private TestDialogManager() {
  }

  @Nullable
  public static Consumer<DialogWrapper> setTestDialog(@Nullable Consumer<DialogWrapper> handler) {
    Consumer<DialogWrapper> previous = ourTestDialog;
    ourTestDialog = handler;
    return previous;
  }

  @Nullable
  static Consumer<DialogWrapper> getTestDialog() {
    return ourTestDialog;
  }
}
