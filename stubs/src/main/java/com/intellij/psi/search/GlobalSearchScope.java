// Stand-in for the IntelliJ Platform class GlobalSearchScope: a set of files, with the directories to walk to find them.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GlobalSearchScope {
  @Nullable private final Project myProject;

  protected GlobalSearchScope(@Nullable Project project) {
    myProject = project;
  }

  public abstract boolean contains(@NotNull VirtualFile file);

  /**
   * Stand-in: the directories whose trees hold the files of this scope.
   */
  @NotNull
  public abstract Collection<VirtualFile> getRoots();

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public static GlobalSearchScope projectScope(@NotNull Project project) {
    List<VirtualFile> roots = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      roots.addAll(List.of(ModuleRootManager.getInstance(module).getContentRoots()));
    }
    return new RootsScope(project, roots, file -> isUnderAny(roots, file));
  }

  @NotNull
  public static GlobalSearchScope allScope(@NotNull Project project) {
    GlobalSearchScope projectScope = projectScope(project);
    // Only the project's content roots are walked, though contains accepts any file, while the
    // IntelliJ Platform's all scope also covers libraries and the SDK.
    return new RootsScope(project, projectScope.getRoots(), file -> true);
  }

  @NotNull
  public static GlobalSearchScope moduleScope(@NotNull Module module) {
    // The whole content scope is returned here, while the IntelliJ Platform's module scope holds
    // only the module's source and test files.
    return moduleContentScope(module);
  }

  @NotNull
  public static GlobalSearchScope moduleContentScope(@NotNull Module module) {
    ModuleFileIndex index = ModuleRootManager.getInstance(module).getFileIndex();
    return new RootsScope(module.getProject(), List.of(ModuleRootManager.getInstance(module).getContentRoots()), index::isInContent);
  }

  private static boolean isUnderAny(@NotNull Collection<VirtualFile> roots, @NotNull VirtualFile file) {
    for (VirtualFile root : roots) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }

  static final class RootsScope extends GlobalSearchScope {
    private final Collection<VirtualFile> myRoots;
    private final Predicate<VirtualFile> myContains;

    RootsScope(@Nullable Project project, @NotNull Collection<VirtualFile> roots, @NotNull Predicate<VirtualFile> contains) {
      super(project);
      myRoots = roots;
      myContains = contains;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return myContains.test(file);
    }

    @NotNull
    @Override
    public Collection<VirtualFile> getRoots() {
      return myRoots;
    }
  }
}
