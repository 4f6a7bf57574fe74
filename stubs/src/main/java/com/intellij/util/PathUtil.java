// Stand-in for the IntelliJ Platform class PathUtil: helpers on path strings.
package com.intellij.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUtil {
  private PathUtil() {
  }

  @NotNull
  public static String getFileName(@NotNull String path) {
    String independent = toSystemIndependentName(path);
    // This stub drops all trailing slashes; the platform class drops only one.
    int end = independent.length();
    while (end > 1 && independent.charAt(end - 1) == '/') end--;
    return independent.substring(independent.lastIndexOf('/', end - 1) + 1, end);
  }

  @Contract("null -> null; !null -> !null")
  public static String toSystemIndependentName(@Nullable String path) {
    return path == null ? null : path.replace('\\', '/');
  }
}
