/*
 * Locates Go tooling on disk for a project: the go executable under an SDK home, the GOPATH roots
 * and their src directories, vendor directories above a file, and whether a file lies inside the
 * SDK. runGo runs the go tool and serves this class as well as GoSdk and GoSdkService. A GOPATH
 * obtained by running go is cached per executable and reused for later lookups.
 */
package com.selradex.sdk;

import com.selradex.vendor.GoVendorDirectoriesCollector;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSdkUtil {
  /**
   * Maps a go executable path, or "go" for the one on PATH, to its `go env GOPATH` output. A
   * failed run is stored as an empty string. No entry is removed in this class.
   */
  private static final Map<String, String> ourGoPathByExecutable = new ConcurrentHashMap<>();

  @NotNull
  public static Collection<Module> getGoModules(@NotNull Project project) {
    GoSdkService service = GoSdkService.getInstance(project);
    // Keeps only the modules that isGoModule accepts: not null, not disposed, and with Go support
    // enabled.
    return ContainerUtil.filter(Arrays.asList(ModuleManager.getInstance(project).getModules()), service::isGoModule);
  }

  /**
   * The existing directories of GOPATH from the environment, else of `go env GOPATH`, else ~/go.
   */
  @NotNull
  public static Collection<VirtualFile> getGoPathRoots(@NotNull Project project, @Nullable Module module) {
    String goPath = StringUtil.nullize(System.getenv("GOPATH"));
    if (goPath == null) {
      String executable = getGoExecutablePath(GoSdkService.getInstance(project).getSdk(module).getHomePath());
      // Without a go binary in the SDK home, the go on PATH is asked, and its result is cached
      // under the key "go".
      String key = executable != null ? executable : "go";
      goPath = ourGoPathByExecutable.computeIfAbsent(key, exe -> StringUtil.notNullize(runGo(exe, null, "env", "GOPATH")));
    }
    // An empty result, from a failed or empty `go env GOPATH`, falls back to the go folder in the
    // user's home.
    if (goPath.isEmpty()) {
      goPath = System.getProperty("user.home") + "/go";
    }
    Set<VirtualFile> result = new LinkedHashSet<>();
    // GOPATH may list several entries joined by the platform path separator, e.g. "/a:/b" on Unix.
    // Entries that aren't existing directories are dropped, and the LinkedHashSet keeps the order
    // while removing duplicates.
    for (String path : StringUtil.split(goPath, File.pathSeparator)) {
      VirtualFile root = LocalFileSystem.getInstance().findFileByPath(path);
      if (root != null && root.isDirectory()) {
        result.add(root);
      }
    }
    return result;
  }

  /**
   * The `src` directories of the GOPATH roots, followed by the module's vendor directories when
   * asked for.
   */
  @NotNull
  public static Collection<VirtualFile> getGoPathSources(@NotNull Project project, @Nullable Module module, boolean withVendoring) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (VirtualFile root : getGoPathRoots(project, module)) {
      VirtualFile src = root.findChild("src");
      if (src != null && src.isDirectory()) {
        result.add(src);
      }
    }
    // Vendor directories are added only when asked for and a module is given. They come after all
    // src directories.
    if (withVendoring && module != null) {
      result.addAll(GoVendorDirectoriesCollector.getInstance(project).getVendorDirectories(module));
    }
    return result;
  }

  public static boolean isInSdk(@NotNull Project project, @Nullable Module module, @NotNull VirtualFile file) {
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    // No SDK, or a home the file system can't find, means no file is in the SDK. A false strict
    // flag also counts the home itself as inside.
    VirtualFile home = sdk != GoSdk.NULL ? LocalFileSystem.getInstance().findFileByPath(sdk.getHomePath()) : null;
    return home != null && VfsUtilCore.isAncestor(home, file, false);
  }

  /**
   * The `vendor` directories met on the way from the context file up to the nearest of the given
   * roots, nearest first. Empty when no root lies above the file.
   */
  @NotNull
  public static Collection<VirtualFile> collectVendorDirectories(@NotNull Project project, @Nullable VirtualFile contextFile,
                                                                @NotNull Set<VirtualFile> roots) {
    List<VirtualFile> result = new ArrayList<>();
    // A file starts the walk from its parent directory. A directory is used as is, and null gives
    // an empty result.
    VirtualFile directory = contextFile != null && !contextFile.isDirectory() ? contextFile.getParent() : contextFile;
    for (; directory != null; directory = directory.getParent()) {
      VirtualFile vendor = directory.findChild("vendor");
      if (vendor != null && vendor.isDirectory()) {
        result.add(vendor);
      }
      // Checked after the vendor lookup, so a vendor directory directly inside a root is kept. For
      // root/a/b/x.go with root/a/vendor and root/vendor, the result is [root/a/vendor,
      // root/vendor].
      if (roots.contains(directory)) return result;
    }
    // Reaching the top without meeting any root throws away the vendor directories found on the
    // way.
    return new ArrayList<>();
  }

  /**
   * Cache dependencies: the given trackers plus the SDK service, whose count changes with the SDK.
   */
  public static Object @NotNull [] getSdkAndLibrariesCacheDependencies(@NotNull Project project, @Nullable Module module,
                                                                      Object @NotNull ... extra) {
    // The service is appended after the given trackers, e.g. {tracker} becomes {tracker, service}.
    // Its count rises on each setSdk, which invalidates caches that depend on it.
    return ArrayUtil.append(extra, GoSdkService.getInstance(project));
  }

  @Nullable
  public static String getGoExecutablePath(@Nullable String homePath) {
    // Null and empty homes have no executable, which covers the empty home of GoSdk.NULL.
    if (StringUtil.isEmpty(homePath)) return null;
    File executable = new File(homePath, "bin/go");
    return executable.isFile() ? executable.getAbsolutePath() : null;
  }

  public static boolean processExecutablesInGoPath(@NotNull String name, @NotNull Project project, @Nullable Module module,
                                                   @NotNull Processor<VirtualFile> processor) {
    for (VirtualFile root : getGoPathRoots(project, module)) {
      VirtualFile executable = root.findFileByRelativePath("bin/" + name);
      // Looks for a non-directory bin/<name> under each GOPATH root. The first processor call that
      // returns false stops the walk and yields false; otherwise the result is true, including
      // when nothing is found.
      if (executable != null && !executable.isDirectory() && !processor.process(executable)) return false;
    }
    return true;
  }

  /**
   * Runs the go tool and gives its trimmed standard output, or null when it cannot start or fails.
   */
  @Nullable
  static String runGo(@NotNull String executable, @Nullable String goRoot, String @NotNull ... parameters) {
    List<String> command = new ArrayList<>();
    command.add(executable);
    command.addAll(Arrays.asList(parameters));
    // Standard error is discarded, so only standard output is collected. Standard output is read
    // to its end before waitFor, so the child doesn't stall on a full pipe.
    ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
    if (goRoot != null) {
      // A given goRoot is put into the child's environment as GOROOT; otherwise the inherited
      // environment is left as is.
      builder.environment().put("GOROOT", goRoot);
    }
    try {
      Process process = builder.start();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      try (InputStream stream = process.getInputStream()) {
        stream.transferTo(output);
      }
      // A non-zero exit code gives null even when output was produced.
      return process.waitFor() == 0 ? output.toString(StandardCharsets.UTF_8).trim() : null;
    }
    catch (IOException e) {
      return null;
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so callers can still see the interruption.
      Thread.currentThread().interrupt();
      return null;
    }
  }
}
