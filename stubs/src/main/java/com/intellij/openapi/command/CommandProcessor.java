// Stand-in for the IntelliJ Platform class CommandProcessor: runs code as an undoable command (directly here, no undo).
package com.intellij.openapi.command;

import org.jetbrains.annotations.NotNull;

public final class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  @NotNull
  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void runUndoTransparentAction(@NotNull Runnable action) {
    action.run();
  }
}
