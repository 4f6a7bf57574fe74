/*
 * Runs `go list -m -json all` in the directory of a go.mod file and turns the stream of JSON
 * objects it prints into a VgoModule that is handed to a consumer. The interface is looked up as a
 * service, and readDependency turns one JSON object into a dependency plus a main-module flag.
 * VgoModuleInfoProviderImpl calls readDependency in a loop over the captured stdout inside the
 * callback it gives to executeWithProgress. The object flagged Main becomes the current module and
 * the other objects go into a map keyed by import path. VgoModuleInfoProviderForTests instead
 * returns modules registered per root directory.
 */
package com.selradex.vgo;

import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoDependencyImpl;
import com.selradex.vgo.project.VgoModule;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.intellij.execution.OutputListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.JsonReaderEx;

public interface VgoModuleInfoProvider {
  static VgoModuleInfoProvider getInstance() {
    return ServiceManager.getService(VgoModuleInfoProvider.class);
  }

  /**
   * Provides information about module defined by file {@code goModFile} and its dependencies.
   *
   * @param goModFile         {@code go.mod} {@link VirtualFile}, must not be {@code null}
   * @param module            {@link Module} to run command at, may be {@code null}
   * @param progressIndicator {@link GoExecutor} progress indicator, may be {@code null}
   * @param consumer          module info consumer, must not be {@code null}
   * @see VgoModule
   */
  void getInfo(@NotNull VirtualFile goModFile,
               @Nullable Module module,
               @Nullable ProgressIndicatorEx progressIndicator,
               @NotNull Consumer<VgoModule> consumer);

  /**
   * Reads dependency from JSON reader.
   *
   * @param reader JSON reader, must not be {@code null}
   * @return dependency with corresponding main module flag
   */
  @Nullable
  static Pair<VgoDependencyImpl, Boolean> readDependency(@NotNull JsonReaderEx reader) {
    // Returns null without consuming any token when the reader is not at the start of an object.
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      return null;
    }

    reader.beginObject();
    String importPath = null;
    String version = null;
    String packageDir = null;
    VgoDependencyImpl replace = null;
    boolean main = false;

    while (reader.hasNext()) {
      String name = reader.nextNameOrNull();
      // Only Path, Version, Dir, Replace and Main are read, and the value of any other key is
      // skipped whole.
      if ("Path".equals(name)) importPath = reader.nextString();
      else if ("Version".equals(name)) version = reader.nextString();
      else if ("Dir".equals(name)) packageDir = reader.nextString();
      else if ("Replace".equals(name)) {
        // Replace holds a nested object that is parsed by recursion. Its Main flag is dropped and
        // its dependency is kept, which is null when the nested object fails the Path/Version
        // check below.
        Pair<VgoDependencyImpl, Boolean> pair = readDependency(reader);
        replace = pair != null ? pair.getFirst() : null;
      }
      else if ("Main".equals(name)) main = reader.nextBoolean();
      else reader.skipValue();
    }

    // Skip the remaining tokens up to the end of the current object
    while (reader.peek() != JsonToken.END_DOCUMENT) {
      // Once hasNext is false the next token closes the object, and consuming it leaves the reader
      // ready for the next top-level object.
      if (reader.peek() == JsonToken.END_OBJECT) {
        reader.endObject();
        break;
      }
      reader.nextString();
    }

    // A dependency needs a Path plus either the Main flag or a Version, and a missing version
    // becomes an empty string. For example {"Path":"a","Main":true} yields ("a", "", null, null)
    // with flag true, while {"Path":"b"} yields null.
    return importPath != null && (main || version != null)
           ? Pair.create(new VgoDependencyImpl(importPath, StringUtil.notNullize(version), packageDir, replace), main)
           : null;
  }

  class VgoModuleInfoProviderImpl implements VgoModuleInfoProvider {
    private static final Logger LOG = Logger.getInstance(VgoModuleInfoProvider.class);

    @Override
    public void getInfo(@NotNull VirtualFile goModFile,
                        @Nullable Module module,
                        @Nullable ProgressIndicatorEx progressIndicator,
                        @NotNull Consumer<VgoModule> consumer) {
      VirtualFile moduleRoot = goModFile.getParent();
      // Without a parent directory or a module to run in, the consumer gets null at once and no
      // command starts.
      if (moduleRoot == null || module == null) {
        consumer.accept(null);
        return;
      }
      Project project = module.getProject();
      OutputListener listener = new OutputListener();

      // An empty executable path from the project settings is passed as null by nullize. The
      // command runs in the module root, with the PTY disabled, notifications off and a per-root
      // key from commandKey.
      GoExecutor.in(project, module)
        .withPresentableName("go list -m -json all (" + moduleRoot.getName() + ')')
        .withExePath(StringUtil.nullize(VgoProjectSettings.getInstance(project).getExecutablePath()))
        .withParameters("list", "-m", "-json", "all")
        .withWorkDirectory(moduleRoot.getPath())
        .withProcessListener(listener)
        .disablePty()
        .showNotifications(false, false)
        .executeWithProgress(
          true,
          true,
          new VgoHistoryProcessListener(),
          commandKey(moduleRoot),
          progressIndicator,
          __ -> {
            VgoDependencyImpl currentModule = null;
            Map<String, VgoDependency> dependencies = new HashMap<>();
            try {
              // Mark go.mod dirty and refresh it before reading the command output
              VfsUtil.markDirtyAndRefresh(true, false, false, goModFile);

              try (JsonReaderEx reader = new JsonReaderEx(listener.getOutput().getStdout())) {
                reader.setLenient(true);
                // Lenient mode lets several top-level objects be read from one stream. Any token
                // between objects that does not start an object is consumed and ignored.
                while (reader.peek() != JsonToken.END_DOCUMENT) {
                  if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    reader.nextString();
                    continue;
                  }
                  Pair<VgoDependencyImpl, Boolean> pair = readDependency(reader);
                  if (pair != null) {
                    VgoDependencyImpl dependency = pair.getFirst();
                    // If several objects carry Main, the last one wins, and duplicate import paths
                    // also keep the last entry.
                    if (pair.getSecond()) currentModule = dependency;
                    else dependencies.put(dependency.getImportPath(), dependency);
                  }
                }
              }
              catch (JsonParseException e) {
                // A parse error is only logged. Whatever was read before it is still delivered by
                // the finally block.
                LOG.debug("Failed to parse `go list` output: " + e.getMessage());
              }
            }
            finally {
              // The consumer gets a VgoModule only when a main module was found. Otherwise it gets
              // null, even if dependencies were parsed.
              if (currentModule != null) {
                consumer.accept(new VgoModule(moduleRoot, currentModule.getImportPath(), dependencies));
              }
              else {
                LOG.debug("No modules were extracted from `go list` output");
                consumer.accept(null);
              }
            }
          }
        );
    }

    @NotNull
    private static String commandKey(@NotNull VirtualFile moduleRoot) {
      // Including the root path gives each module directory its own command key.
      return "vgo.command.executor.key." + moduleRoot.getPath();
    }

    /**
     * Reports errors to output based on the command exit code only.
     */
    private static class VgoHistoryProcessListener extends GoHistoryProcessListener {
      @Override
      public boolean hasErrorsToOutput(boolean isZeroExitCode) {
        // Output counts as having errors only for a non-zero exit code, whatever was written to
        // stderr.
        return !isZeroExitCode;
      }
    }
  }

  class VgoModuleInfoProviderForTests implements VgoModuleInfoProvider {
    /**
     * Static, so it is shared by every instance and keyed by module root directory.
     */
    private static final Map<VirtualFile, VgoModule> myModules = new HashMap<>();

    @Override
    public void getInfo(@Nullable VirtualFile goModFile,
                        @Nullable Module module,
                        @Nullable ProgressIndicatorEx progressIndicator,
                        @NotNull Consumer<VgoModule> consumer) {
      // Looks the module up by the go.mod file's parent directory and ignores the module and
      // indicator arguments.
      consumer.accept(goModFile != null ? myModules.get(goModFile.getParent()) : null);
    }

    public static void setTestingVgoModule(@NotNull VgoModule vgoModule, @NotNull Disposable disposable) {
      myModules.put(vgoModule.getRoot(), vgoModule);
      // Disposing clears the whole map, not just the entry added here.
      Disposer.register(disposable, myModules::clear);
    }
  }
}
