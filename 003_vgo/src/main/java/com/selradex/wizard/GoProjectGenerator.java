package com.selradex.wizard;

import com.selradex.project.GoModuleBuilderBase;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates a new Go project in a directory from the settings its peer's panel gathered.
 */
public abstract class GoProjectGenerator<T extends GoNewProjectSettings> {
  @Nls
  @NotNull
  public abstract String getName();

  @Nullable
  public abstract Icon getLogo();

  @Nullable
  public abstract String getDescription();

  protected abstract void doGenerateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings,
                                            @NotNull Module module);

  @NotNull
  public abstract ValidationResult validate(@NotNull String baseDirPath);

  @NotNull
  public abstract ProjectGeneratorPeer<T> createPeer();

  /**
   * Sets the chosen SDK for the project and generates the project in the module of the base
   * directory, which is created when the project has none there.
   */
  public void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings) {
    if (settings.sdk != GoSdk.NULL) {
      GoSdkService.getInstance(project).setSdk(settings.sdk);
    }
    Module module = GoModuleBuilderBase.findOrCreateModule(project, baseDir.getPath());
    doGenerateProject(project, baseDir, settings, module);
  }
}
