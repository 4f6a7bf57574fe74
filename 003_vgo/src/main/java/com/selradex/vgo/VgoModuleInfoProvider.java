/*
 * Builds a description of a Go module by running `go list -m -json all` in the directory of a
 * go.mod file and parsing the stream of JSON module objects it prints. The production
 * implementation can copy go.mod and go.sum to a temporary directory and point the command at the
 * copy with -modfile, mapping that temporary path back to the real root in printed output. Each
 * JSON object passes through readDependency: the entry flagged Main supplies the module's import
 * path, and the others become dependencies keyed by directory. The caller gets the result only
 * through the consumer, which may receive null, and a test implementation serves preset modules
 * from a static map.
 */
package com.selradex.vgo;

import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoDependencyImpl;
import com.selradex.vgo.project.VgoModule;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.intellij.execution.OutputListener;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.JsonReaderEx;

public interface VgoModuleInfoProvider {
  /**
   * Returns whichever implementation is registered as the service for this interface.
   */
  static VgoModuleInfoProvider getInstance() {
    return ServiceManager.getService(VgoModuleInfoProvider.class);
  }

  /**
   * The result is handed to the consumer rather than returned, and both implementations may pass
   * null when no module can be determined.
   */
  void getInfo(@NotNull VirtualFile goModFile,
               @Nullable Module module,
               @Nullable ProgressIndicatorEx progressIndicator,
               @NotNull Consumer<VgoModule> consumer);

  /**
   * Reads one JSON object at the reader's position and returns the dependency paired with its Main
   * flag; if the next token is not an object, it returns null without consuming anything.
   */
  @Nullable
  static Pair<VgoDependencyImpl, Boolean> readDependency(@NotNull JsonReaderEx reader) {
    if (reader.peek() != JsonToken.BEGIN_OBJECT) return null;

    reader.beginObject();
    String path = null;
    String version = null;
    String dirPath = null;
    VgoDependencyImpl replace = null;
    boolean isMain = false;
    while (reader.hasNext()) {
      String name = reader.nextNameOrNull();
      if ("Path".equals(name)) {
        path = reader.nextString();
      }
      else if ("Version".equals(name)) {
        version = reader.nextString();
      }
      else if ("Dir".equals(name)) {
        dirPath = reader.nextString();
      }
      else if ("Replace".equals(name)) {
        // A replacement is a nested module object read recursively; if that object lacks the
        // required fields, replace stays null.
        Pair<VgoDependencyImpl, Boolean> pair = readDependency(reader);
        replace = pair != null ? pair.first : null;
      }
      else if ("Main".equals(name)) {
        isMain = reader.nextBoolean();
      }
      else {
        // Unrecognised fields are skipped so that extra keys in the output do not break parsing.
        reader.skipValue();
      }
    }
    // After the fields run out, any stray string tokens are consumed up to END_OBJECT, which is
    // then closed; if the document ends first, the object is left open.
    while (reader.peek() != JsonToken.END_DOCUMENT) {
      if (reader.peek() == JsonToken.END_OBJECT) {
        reader.endObject();
        break;
      }
      reader.nextString();
    }

    // Path is required, and Version is required unless Main is true; for example
    // {"Path":"a","Main":true} yields a dependency with version "" and flag true, while
    // {"Path":"b"} yields null.
    return path != null && (isMain || version != null)
           ? Pair.create(new VgoDependencyImpl(path, StringUtil.notNullize(version),
                                               PathUtil.toSystemIndependentName(dirPath), replace), isMain)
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

      // Without a parent directory or a module, the consumer gets null at once and no process is
      // started.
      if (moduleRoot == null || module == null) {
        consumer.accept(null);
        return;
      }

      String moduleRootPath = moduleRoot.getPath();
      Project project = module.getProject();

      // Collects the process's stdout, which the completion callback parses.
      OutputListener outputListener = new OutputListener();
      // Parameters are appended in call order, so the command line becomes list, an optional
      // -modfile, -m -json, the -mod flag, and finally all.
      GoExecutor executor = GoExecutor.in(project, module)
        .withPresentableName("go list -m -json all (" + moduleRoot.getName() + ")")
        .withExePath(StringUtil.nullize(VgoProjectSettings.getInstance(project).getExecutablePath()))
        .withParameters("list")
        .withWorkDirectory(moduleRootPath)
        .withProcessListener(outputListener)
        .disablePty()
        .showNotifications(false, false);

      // Null means no copy was made and the command runs against the real go.mod.
      String tmpModuleRootPath = copyGoModFile(module, moduleRoot);
      if (tmpModuleRootPath != null) {
        executor.withParameters("-modfile=" + tmpModuleRootPath + "/go.mod");
      }

      executor
        .withParameters("-m", "-json")
        .withParameters(GoSdkService.getInstance(project).getSdk(module).supportsModulesWithVendorByDefault() ? "-mod=mod" : "-mod=")
        .withParameters("all");

      // Replaces the temporary directory path with the real module root in every output chunk so
      // that messages name the real location.
      GoHistoryProcessListener historyProcessListener = new VgoHistoryProcessListener() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          if (tmpModuleRootPath != null) {
            event = new ProcessEvent(event.getProcessHandler(), event.getText().replace(tmpModuleRootPath, moduleRootPath));
            super.onTextAvailable(event, outputType);
          }
          else {
            super.onTextAvailable(event, outputType);
          }
        }
      };
      // Parses the collected output after the command finishes; the finally block calls the
      // consumer even when parsing throws.
      executor.executeWithProgress(true, true, historyProcessListener, commandKey(moduleRoot), progressIndicator, (result) -> {
        VgoDependencyImpl mainModule = null;
        Map<String, VgoDependency> dependencies = new HashMap<>();
        try {
          // Refreshes go.mod in the virtual file system so the IDE reflects its current on-disk
          // state.
          VfsUtil.markDirtyAndRefresh(true, false, false, goModFile);

          try (JsonReaderEx reader = new JsonReaderEx(outputListener.getOutput().getStdout())) {
            // Lenient mode accepts several top-level objects in a row, as well as non-JSON text
            // between them.
            reader.setLenient(true);

            while (reader.peek() != JsonToken.END_DOCUMENT) {
              if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                // Any token that does not start an object is read as a string and dropped.
                reader.nextString(); // skip warning
              }
              else {
                Pair<VgoDependencyImpl, Boolean> pair = readDependency(reader);
                if (pair != null) {
                  VgoDependencyImpl dependency = pair.first;
                  if (pair.second) {
                    // If several entries are flagged Main, the last one wins.
                    mainModule = dependency;
                  }
                  else {
                    // Keyed by directory path, so a later entry with the same directory replaces
                    // an earlier one.
                    dependencies.put(dependency.getDirPath(), dependency);
                  }
                }
              }
            }
          }
          catch (JsonParseException e) {
            // Objects parsed before the error are still delivered through the finally block.
            LOG.debug("Failed to parse `go list` output: " + e.getMessage());
          }
        }
        finally {
          if (mainModule != null) {
            consumer.accept(new VgoModule(moduleRoot, mainModule.getImportPath(), dependencies));
          }
          else {
            LOG.debug("No modules were extracted from `go list` output");
            consumer.accept(null);
          }

          if (tmpModuleRootPath != null) {
            // The temporary copy is deleted only after the consumer has been called.
            FileUtil.asyncDelete(new File(tmpModuleRootPath));
          }
        }
      });
    }

    @Nullable
    private static String copyGoModFile(@NotNull Module module, @NotNull VirtualFile moduleRoot) {
      // Copies only when the registry flag is on and the SDK supports a temporary go.mod, and
      // returns the absolute path of the temporary directory.
      if (Registry.is("go.modules.run.go.list.on.file.copy") &&
          GoSdkService.getInstance(module.getProject()).getSdk(module).supportsTempGoModFile()) {
        File moduleIoRoot = VfsUtilCore.virtualToIoFile(moduleRoot);

        try {
          File tmpModuleRoot = FileUtil.createTempDirectory(moduleRoot.getName(), "goland");
          FileUtil.copy(new File(moduleIoRoot, "go.mod"), new File(tmpModuleRoot, "go.mod"));

          // A failure to copy go.sum is tolerated, while a failure to copy go.mod makes the method
          // return null.
          try {
            File goSum = new File(moduleIoRoot, "go.sum");
            if (goSum.exists()) {
              FileUtil.copy(goSum, new File(tmpModuleRoot, "go.sum"));
            }
          }
          catch (IOException e) {
            LOG.debug("Couldn't copy go.sum file", e);
          }
          return tmpModuleRoot.getAbsolutePath();
        }
        catch (IOException e) {
          LOG.info("Couldn't copy go.mod file", e);
        }
      }
      return null;
    }

    @NotNull
    private static String commandKey(@NotNull VirtualFile moduleRoot) {
      // Each root path gives a distinct key for the command executor.
      return "vgo.command.executor.key." + moduleRoot.getPath();
    }

    private static class VgoHistoryProcessListener extends GoHistoryProcessListener {
      @Override
      public boolean hasErrorsToOutput(boolean isZeroExitCode) {
        // Output is treated as containing errors only when the exit code is nonzero.
        return !isZeroExitCode;
      }
    }
  }

  class VgoModuleInfoProviderForTests implements VgoModuleInfoProvider {
    /**
     * Static, so every instance shares it, and entries are keyed by module root directory.
     */
    private final static Map<VirtualFile, VgoModule> myModules = new HashMap<>();

    @Override
    public void getInfo(@Nullable VirtualFile goModFile,
                        @Nullable Module module,
                        @Nullable ProgressIndicatorEx progressIndicator,
                        @NotNull Consumer<VgoModule> consumer) {
      // Looks up the go.mod file's parent directory and yields null for an unregistered root.
      consumer.accept(goModFile != null ? myModules.get(goModFile.getParent()) : null);
    }

    public static void setTestingVgoModule(@NotNull VgoModule vgoModule, @NotNull Disposable disposable) {
      myModules.put(vgoModule.getRoot(), vgoModule);
      // Disposal clears the whole map, not just the entry added here.
      Disposer.register(disposable, myModules::clear);
    }
  }
}
