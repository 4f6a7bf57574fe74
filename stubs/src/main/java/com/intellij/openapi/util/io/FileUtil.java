// Stand-in for the IntelliJ Platform class FileUtil: file and path helpers over java.io/java.nio.
package com.intellij.openapi.util.io;

import com.intellij.openapi.application.impl.PendingWork;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileUtil {
  private FileUtil() {
  }

  @NotNull
  public static File createTempDirectory(@NotNull String prefix, @Nullable String suffix) throws IOException {
    File tmp = new File(System.getProperty("java.io.tmpdir"));
    while (true) {
      File dir = new File(tmp, prefix + ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE) + (suffix == null ? "" : suffix));
      try {
        return Files.createDirectory(dir.toPath()).toFile();
      }
      catch (FileAlreadyExistsException ignored) {
      }
    }
  }

  public static void copy(@NotNull File from, @NotNull File to) throws IOException {
    File parent = to.getParentFile();
    if (parent != null) {
      Files.createDirectories(parent.toPath());
    }
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static boolean delete(@NotNull File file) {
    if (!file.exists() && !Files.isSymbolicLink(file.toPath())) return true;
    try (Stream<java.nio.file.Path> paths = Files.walk(file.toPath())) {
      paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
    catch (IOException e) {
      return false;
    }
    return !file.exists();
  }

  /**
   * This stub deletes the file in place on a background task, so the path stays taken until that
   * task ends. The IntelliJ Platform asyncDelete first renames the file away.
   */
  public static void asyncDelete(@NotNull File file) {
    CompletableFuture.runAsync(PendingWork.wrap(() -> delete(file)));
  }

  /**
   * This stub always compares case-sensitively, while the IntelliJ Platform ignores case on file
   * systems that do.
   */
  public static int comparePaths(@Nullable String path1, @Nullable String path2) {
    if (path1 == path2) return 0;
    if (path1 == null) return -1;
    if (path2 == null) return 1;
    return toSystemIndependentName(path1).compareTo(toSystemIndependentName(path2));
  }

  @Contract("null -> null; !null -> !null")
  public static String toSystemIndependentName(@Nullable String path) {
    return path == null ? null : path.replace('\\', '/');
  }
}
