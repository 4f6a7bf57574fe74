package com.selradex.project;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets up a Go module in its content entry directory, with the SDK chosen in the wizard.
 */
public abstract class GoModuleBuilderBase extends ModuleBuilder {
  @Nullable private GoSdkChooserCombo mySdkCombo;

  protected abstract void moduleCreated(@NotNull Module module, boolean isCreatingNewProject);

  @NotNull
  protected GoSdkChooserCombo createSdkCombo(@NotNull Disposable disposable) {
    mySdkCombo = new GoSdkChooserCombo();
    return mySdkCombo;
  }

  /**
   * Sets up the module of the content entry path (the project's directory when none is set).
   */
  @NotNull
  public Module createModule(@NotNull Project project, boolean isCreatingNewProject) {
    String contentEntryPath = getContentEntryPath();
    Module module = findOrCreateModule(project, contentEntryPath != null ? contentEntryPath : project.getBasePath());
    GoSdk sdk = mySdkCombo != null ? mySdkCombo.getSdk() : GoSdk.NULL;
    if (sdk != GoSdk.NULL) {
      GoSdkService.getInstance(project).setSdk(sdk);
    }
    moduleCreated(module, isCreatingNewProject);
    return module;
  }

  /**
   * @return the module of the project that has the directory as a content root, else a new one
   */
  @NotNull
  public static Module findOrCreateModule(@NotNull Project project, @NotNull String contentRootPath) {
    ModuleManager moduleManager = ModuleManager.getInstance(project);
    for (Module module : moduleManager.getModules()) {
      for (String rootPath : module.getContentRootPaths()) {
        if (FileUtil.comparePaths(rootPath, contentRootPath) == 0) {
          return module;
        }
      }
    }
    Module module = new Module(project, PathUtil.getFileName(contentRootPath), List.of(contentRootPath));
    Disposer.register(project, module);
    moduleManager.addModule(module);
    return module;
  }
}
