package com.selradex.vgo.imports;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoIntegrationManager;
import com.selradex.vgo.VgoStatusTracker;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoModule;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A quick fix that runs `go mod tidy`, or `go mod vendor` when vendoring applies, in a Go module's
 * root directory. After the command finishes, it refreshes the virtual file system and asks the
 * module's status tracker to reread dependencies from go.mod. The instance applyFix works out the
 * IDE module from the problem element and passes it to the static applyFix. Other callers can use
 * the static method directly with a root and a display name. Before starting, it checks that the
 * project, element, root and SDK are all still valid.
 */
public class VgoSyncDependencyFix implements HighPriorityAction, LocalQuickFix {

  /**
   * This Go module supplies the fix's display name through its import path, and the directory the
   * command runs in through its root.
   */
  @NotNull private final VgoModule myVgoModule;

  public VgoSyncDependencyFix(@NotNull VgoModule module) {
    myVgoModule = module;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getName() {
    return GoBundle.message("go.settings.modules.sync.dependencies.fix.text", myVgoModule.getImportPath());
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.settings.modules.sync.dependencies.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The fix can run long after the problem was reported, so a disposed project or a stale
    // element ends it quietly.
    if (project.isDisposed()) return;
    PsiElement element = descriptor.getPsiElement();
    if (element == null || !element.isValid()) return;

    // The module may be null, and the static method accepts that.
    Module module = GoUtil.module(element);
    applyFix(project, module, myVgoModule.getRoot(), getName());
  }

  public static void applyFix(@NotNull Project project, @Nullable Module module, @NotNull VirtualFile moduleRoot,
                              @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String presentableName) {
    if (!moduleRoot.isValid()) return;
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    if (!sdk.isValid()) return;

    // All documents are saved first so the go command reads current file contents from disk.
    FileDocumentManager.getInstance().saveAllDocuments();
    // The command runs as an undo-transparent action, so it adds no separate entry to the undo
    // history.
    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      VgoProjectSettings projectSettings = VgoProjectSettings.getInstance(project);
      // nullize turns an empty executable-path setting into null rather than passing an empty
      // path.
      GoExecutor.in(project, module)
        .withExePath(StringUtil.nullize(projectSettings.getExecutablePath()))
        .withPresentableName(presentableName)
        .withParameters("mod", shouldUpdateVendor(project, module, projectSettings) ? "vendor" : "tidy")
        .withWorkDirectory(moduleRoot.getPath())
        .showNotifications(false, true)
        .disablePty()
        .withPrintingOutputAsStatus()
        .executeWithProgress(true, true, result -> VirtualFileManager.getInstance().asyncRefresh(() -> {
          // The refresh finishes asynchronously, so disposal is checked again before the tracker
          // is touched.
          if (!project.isDisposed() && (module == null || !module.isDisposed())) {
            VgoStatusTracker tracker = VgoIntegrationManager.getInstance(project).getTracker(module);
            if (tracker != null) {
              // Only a go.mod directly in the module root is used. Without one, no dependency
              // update is scheduled.
              VirtualFile goModFile = moduleRoot.findChild("go.mod");
              if (goModFile != null) {
                tracker.scheduleUpdatingDependencies(goModFile);
              }
            }
          }
        }));
    });
  }

  /**
   * All three conditions must hold for vendoring. A null module always leads to tidy, and so does
   * an SDK without vendor-by-default when auto-vendoring is off, or a case where no module has a
   * vendor directory.
   */
  private static boolean shouldUpdateVendor(@NotNull Project project, @Nullable Module module, @NotNull VgoProjectSettings settings) {
    return module != null &&
           (GoSdkService.getInstance(project).getSdk(module).supportsModulesWithVendorByDefault() || settings.isAutoVendoringMode()) &&
           VgoUtil.anyVgoModuleHasVendor(module);
  }
}
