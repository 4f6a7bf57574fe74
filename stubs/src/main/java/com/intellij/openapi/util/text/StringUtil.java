// Stand-in for the IntelliJ Platform class StringUtil: null-safe string helpers.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtil {
  private StringUtil() {
  }

  @Contract("null -> true")
  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  @Contract("null -> false")
  public static boolean isNotEmpty(@Nullable String s) {
    return !isEmpty(s);
  }

  @NotNull
  public static String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }

  @Nullable
  public static String nullize(@Nullable String s) {
    return isEmpty(s) ? null : s;
  }

  public static boolean equals(@Nullable CharSequence s1, @Nullable CharSequence s2) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null) return false;
    return s1.toString().contentEquals(s2);
  }

  public static boolean startsWithChar(@Nullable CharSequence s, char prefix) {
    return s != null && s.length() > 0 && s.charAt(0) == prefix;
  }

  @Nullable
  public static String substringAfter(@NotNull String text, @NotNull String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  @NotNull
  public static String trimStart(@NotNull String s, @NotNull String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  @NotNull
  public static List<String> split(@NotNull String s, @NotNull String separator) {
    List<String> result = new ArrayList<>();
    int start = 0;
    while (start <= s.length()) {
      int end = s.indexOf(separator, start);
      if (end < 0 || separator.isEmpty()) end = s.length();
      if (end > start) result.add(s.substring(start, end));
      start = end + Math.max(separator.length(), 1);
    }
    return result;
  }

  @NotNull
  public static String join(@NotNull Collection<String> strings, @NotNull String separator) {
    return String.join(separator, strings);
  }

  public static int commonSuffixLength(@NotNull CharSequence s1, @NotNull CharSequence s2) {
    int length = 0;
    while (length < s1.length() && length < s2.length() &&
           s1.charAt(s1.length() - length - 1) == s2.charAt(s2.length() - length - 1)) {
      length++;
    }
    return length;
  }
}
