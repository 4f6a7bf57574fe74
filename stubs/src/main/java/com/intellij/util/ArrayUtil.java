// Stand-in for the IntelliJ Platform class ArrayUtil: array constants and helpers.
package com.intellij.util;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ArrayUtil() {
  }

  @NotNull
  public static <T> T[] append(@NotNull T[] src, T element) {
    T[] result = Arrays.copyOf(src, src.length + 1);
    result[src.length] = element;
    return result;
  }

  @Nullable
  public static <T> T getFirstElement(@Nullable T[] array) {
    return array != null && array.length > 0 ? array[0] : null;
  }
}
