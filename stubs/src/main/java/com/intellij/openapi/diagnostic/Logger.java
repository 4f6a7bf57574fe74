// Stand-in for the IntelliJ Platform class Logger: drops debug output and writes info, warnings and errors to standard error.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drops all debug output whatever the settings, and prints info and error lines to standard error
 * tagged with the class name, instead of writing to the platform's configured log.
 */
public final class Logger {
  private final String myCategory;

  private Logger(@NotNull String category) {
    myCategory = category;
  }

  @NotNull
  public static Logger getInstance(@NotNull Class<?> aClass) {
    return new Logger(aClass.getName());
  }

  public void debug(@Nullable String message) {
  }

  public void debug(@Nullable String message, @Nullable Throwable t) {
  }

  public void info(@Nullable String message) {
    log("INFO", message, null);
  }

  public void info(@Nullable String message, @Nullable Throwable t) {
    log("INFO", message, t);
  }

  public void error(@Nullable String message) {
    log("ERROR", message, null);
  }

  public void error(@Nullable String message, @Nullable Throwable t) {
    log("ERROR", message, t);
  }

  public boolean assertTrue(boolean value, @Nullable Object message) {
    if (!value) error("Assertion failed: " + message);
    return value;
  }

  private void log(@NotNull String level, @Nullable String message, @Nullable Throwable t) {
    synchronized (System.err) {
      System.err.println(level + " [" + myCategory + "] " + message);
      if (t != null) t.printStackTrace(System.err);
    }
  }
}
