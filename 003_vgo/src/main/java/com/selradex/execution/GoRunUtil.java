package com.selradex.execution;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class GoRunUtil {
  private GoRunUtil() {
  }

  /**
   * Splits white-space separated parameters, drops those the filter matches and joins the rest
   * with single spaces, e.g. "-v  -mod=vendor -x" without "-mod=" ones gives "-v -x".
   */
  @NotNull
  public static String filterOutParameter(@NotNull String params, @NotNull Predicate<String> filter) {
    return Arrays.stream(params.trim().split("\\s+"))
      .filter(parameter -> !parameter.isEmpty() && !filter.test(parameter))
      .collect(Collectors.joining(" "));
  }
}
