/*
 * Quick fix that runs the Go mod command with "vendor" or "tidy", chosen by the vendoring setting,
 * in the root of a given vgo module. When the command finishes, the files are refreshed and the
 * module's status tracker is asked to reread the dependencies from its go.mod.
 */
package com.selradex.vgo.imports;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoIntegrationManager;
import com.selradex.vgo.VgoStatusTracker;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoModule;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class VgoSyncPackageFix extends LocalQuickFixBase implements HighPriorityAction {
  @NotNull
  private final VgoModule myVgoModule;

  public VgoSyncPackageFix(@NotNull VgoModule module) {
    // The shown name includes the module's import path, while the family name stays fixed.
    super("Sync packages of " + module.getImportPath(), "Sync packages");
    myVgoModule = module;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    if (project.isDisposed()) return;
    PsiElement element = descriptor.getPsiElement();
    // The fix stops quietly if the element or the module root is no longer valid.
    if (element == null
        || !element.isValid()
        || !myVgoModule.getRoot().isValid()) {
      return;
    }
    Module module = GoUtil.module(element);
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    if (!sdk.isValid()) return;
    // Unsaved edits are written first so the command sees the current go.mod and sources.
    FileDocumentManager.getInstance().saveAllDocuments();
    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      VgoProjectSettings projectSettings = VgoProjectSettings.getInstance(project);
      // An empty executable path setting becomes null here.
      GoExecutor.in(project, module)
        .withExePath(StringUtil.nullize(projectSettings.getExecutablePath()))
        .withPresentableName(getName())
        .withParameters("mod", projectSettings.isVendoringMode() ? "vendor" : "tidy")
        .withWorkDirectory(myVgoModule.getRoot().getPath())
        .showNotifications(false, true)
        .withPrintingOutputAsStatus()
        .executeWithProgress(true, true, result -> {
          // The refresh runs after the command so its file changes are visible. Disposal is
          // checked again because the callback runs later.
          VirtualFileManager.getInstance().asyncRefresh(() -> {
            if (project.isDisposed() || module != null && module.isDisposed()) return;
            VgoStatusTracker tracker = VgoIntegrationManager.getInstance(project).getTracker(module);
            if (tracker != null) {
              // Nothing is scheduled if the module root has no go.mod.
              VirtualFile goModFile = myVgoModule.getRoot().findChild("go.mod");
              if (goModFile != null) {
                tracker.scheduleUpdatingDependencies(goModFile);
              }
            }
          });
        });
    });
  }
}
