/*
 * Describes a Go installation by its home path and version string, and derives feature checks from
 * the major version. fromHomePath gets the version from disk or by running the go binary. The NULL
 * instance stands for no SDK: it is never valid and has no source directory.
 */
package com.selradex.sdk;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Go SDK: its home directory (GOROOT) and version, e.g. "1.19.8".
 */
public final class GoSdk {
  /**
   * Compared by identity in isValid, getSrcDir, toString and GoSdkUtil.isInSdk, so a separately
   * built GoSdk("", null) is not treated as NULL.
   */
  @NotNull public static final GoSdk NULL = new GoSdk("", null);

  @NotNull private final String myHomePath;
  @Nullable private final String myVersion;

  public GoSdk(@NotNull String homePath, @Nullable String version) {
    myHomePath = homePath;
    myVersion = version;
  }

  /**
   * The version is read from the home's VERSION file, else from `go version` of its go binary.
   */
  @NotNull
  public static GoSdk fromHomePath(@NotNull String homePath) {
    String version = null;
    File versionFile = new File(homePath, "VERSION");
    if (versionFile.isFile()) {
      try {
        List<String> lines = Files.readAllLines(versionFile.toPath(), StandardCharsets.UTF_8);
        // Only the first line counts, trimmed. An empty file, or an IOException, leaves the
        // version null, so the go binary is asked next.
        version = lines.isEmpty() ? null : lines.get(0).trim();
      }
      catch (IOException ignored) {
      }
    }
    if (version == null) {
      String executable = GoSdkUtil.getGoExecutablePath(homePath);
      String output = executable != null ? GoSdkUtil.runGo(executable, homePath, "version") : null;
      // "go version go1.19.8 linux/amd64"
      String[] words = output != null ? output.split("\\s+") : new String[0];
      // The third word is the version: "go version go1.19.8 linux/amd64" gives "go1.19.8". A
      // failed run or shorter output leaves it null.
      version = words.length > 2 ? words[2] : null;
    }
    // The "go" prefix is cut whichever source the version came from, so "go1.19.8" is stored as
    // "1.19.8". Other strings are kept as read.
    return new GoSdk(homePath, version != null && version.startsWith("go") ? version.substring(2) : version);
  }

  public boolean isValid() {
    // Needs an existing home directory and a known version string.
    return this != NULL && new File(myHomePath).isDirectory() && myVersion != null;
  }

  @NotNull
  public String getHomePath() {
    return myHomePath;
  }

  @Nullable
  public String getVersion() {
    return myVersion;
  }

  @NotNull
  public GoSdkVersion getMajorVersion() {
    return GoSdkVersion.parse(myVersion);
  }

  @Nullable
  public VirtualFile getSrcDir() {
    // Null for NULL, and also when the file system finds no src entry under the home.
    return this != NULL ? LocalFileSystem.getInstance().findFileByPath(myHomePath + "/src") : null;
  }

  public boolean supportsModules() {
    // An unparsable version becomes UNKNOWN, which is never at least anything, so such an SDK
    // reports no support.
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_11);
  }

  public boolean supportsModulesWithVendorByDefault() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_14);
  }

  public boolean supportsTempGoModFile() {
    return getMajorVersion().isAtLeast(GoSdkVersion.GO_1_14);
  }

  @Override
  public String toString() {
    return this == NULL ? "<no SDK>" : "Go " + myVersion + " (" + myHomePath + ")";
  }
}
