/*
 * Parses the major and minor numbers from a version string and compares them. Anything unparsable
 * becomes UNKNOWN, which never counts as at least any version.
 */
package com.selradex.sdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The major version of a Go SDK, e.g. 1.19 for "go1.19.8".
 */
public final class GoSdkVersion {
  /**
   * Anchored at the start with an optional "go" prefix: "go1.19.8" and "1.19.8" both give 1 and
   * 19, while "x1.2" doesn't match.
   */
  private static final Pattern VERSION_PATTERN = Pattern.compile("^(?:go)?(\\d+)\\.(\\d+)");

  @NotNull public static final GoSdkVersion UNKNOWN = new GoSdkVersion(0, 0);
  @NotNull public static final GoSdkVersion GO_1_6 = new GoSdkVersion(1, 6);
  @NotNull public static final GoSdkVersion GO_1_11 = new GoSdkVersion(1, 11);
  @NotNull public static final GoSdkVersion GO_1_13 = new GoSdkVersion(1, 13);
  @NotNull public static final GoSdkVersion GO_1_14 = new GoSdkVersion(1, 14);

  private final int myMajor;
  private final int myMinor;

  private GoSdkVersion(int major, int minor) {
    myMajor = major;
    myMinor = minor;
  }

  @NotNull
  public static GoSdkVersion parse(@Nullable String version) {
    Matcher matcher = version != null ? VERSION_PATTERN.matcher(version.trim()) : null;
    // Null input or no match gives the UNKNOWN instance.
    if (matcher == null || !matcher.find()) return UNKNOWN;
    // A number too long for an int makes parseInt throw.
    return new GoSdkVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
  }

  public boolean isAtLeast(@NotNull GoSdkVersion version) {
    // Only the UNKNOWN instance itself is refused. A parsed "0.0" is a separate object and
    // compares normally.
    if (this == UNKNOWN) return false;
    // Majors decide first, then minors: 1.19 against 1.14 passes, 2.0 against 1.14 passes because
    // 2 > 1, and 1.13 against 1.14 fails.
    return myMajor != version.myMajor ? myMajor > version.myMajor : myMinor >= version.myMinor;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GoSdkVersion && ((GoSdkVersion)o).myMajor == myMajor && ((GoSdkVersion)o).myMinor == myMinor;
  }

  @Override
  public int hashCode() {
    // Equal versions give equal codes, e.g. 1.19 gives 1019.
    return myMajor * 1000 + myMinor;
  }

  @Override
  public String toString() {
    return myMajor + "." + myMinor;
  }
}
