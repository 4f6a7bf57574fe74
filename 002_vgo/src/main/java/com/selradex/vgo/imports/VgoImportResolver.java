/*
 * Resolves Go import paths to package directories when the vgo integration is enabled, both for
 * whole path strings and for each segment of an import reference. Whole-path lookups go through a
 * per-holder cache whose map fills lazily from innerResolve. The cache is dropped when the SDK,
 * libraries, directory structure or module registry change. A lookup checks the SDK src directory
 * first, then the roots of vgo modules and their dependencies whose import path equals or prefixes
 * the import. The class also offers a sync quick fix for unresolved imports and notification
 * actions that fetch a missing package.
 */
package com.selradex.vgo.imports;

import com.selradex.codeInsight.imports.GoGetPackageFix;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.imports.GoImportReference;
import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoDirectoryStructureModificationTracker;
import com.selradex.vgo.VgoChooseModuleDialog;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoImportResolver implements GoImportResolver {
  @Nullable
  @Override
  public Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                       @Nullable ResolveState resolveState) {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    // An empty path gives an empty list without touching the cache, while a disabled integration
    // gives null.
    if (importPath.isEmpty()) return Collections.emptyList();
    PsiElement context = GoPsiImplUtil.getContextElement(resolveState);
    PsiFile file = context != null ? context.getContainingFile() : null;
    // The original file is used so that completion copies share one cache entry with the real
    // file, and it is also what innerResolve later receives as its context.
    PsiFile originalFile = file != null ? CompletionUtil.getOriginalOrSelf(file) : null;
    // The cache is attached to the original file if there is one, else to the module, else to the
    // project.
    UserDataHolder cacheHolder = ObjectUtils.notNull(originalFile, ObjectUtils.notNull(module, project));
    ConcurrentMap<String, Collection<GoPackage>> cachedMap = CachedValuesManager.getManager(project).getCachedValue(cacheHolder, () -> {
      // Returning null here means no value is cached, so cachedMap below can be null and the
      // method then yields null.
      if ((module != null && module.isDisposed()) || project.isDisposed()) return null;
      // Each path is resolved by innerResolve on its first get and reused afterwards; weak values
      // let results no longer referenced be collected.
      ConcurrentMap<String, Collection<GoPackage>> map = ConcurrentFactoryMap
        .create(path -> innerResolve(path, project, module, originalFile),
                ContainerUtil::createConcurrentWeakValueMap);
      GoDirectoryStructureModificationTracker structure = GoDirectoryStructureModificationTracker.getInstance();
      VgoModulesRegistry vgo = VgoModulesRegistry.getInstance(project);
      return CachedValueProvider.Result.create(map, GoSdkUtil.getSdkAndLibrariesCacheDependencies(project, module, structure, vgo));
    });
    return cachedMap != null ? cachedMap.get(importPath) : null;
  }


  @Nullable
  private static Collection<GoPackage> innerResolve(@NotNull String importPath,
                                                    @NotNull Project project,
                                                    @Nullable Module module,
                                                    @Nullable PsiElement context) {
    // Without an explicit module, the module is derived from the context element, which may also
    // be null.
    Module contextModule = module != null ? module : GoUtil.module(context);
    if (contextModule != null && contextModule.isDisposed()) return null;
    // Packages of the SDK sources take precedence over module dependencies
    VirtualFile srcDir = GoSdkService.getInstance(project).getSdk(contextModule).getSrcDir();
    if (srcDir != null) {
      // For example, the import "fmt" is looked up as the relative path fmt under the SDK src
      // directory.
      VirtualFile virtualFile = srcDir.findFileByRelativePath(importPath);
      if (virtualFile != null) {
        return GoPackage.in(PsiManager.getInstance(project).findDirectory(virtualFile), module);
      }
    }
    VirtualFile contextFile = context != null ? CompletionUtil.getOriginalOrSelf(context).getContainingFile().getVirtualFile() : null;
    if (contextFile != null) {
      // If the file lies in a vgo module, only that module and its dependencies are searched.
      Pair.NonNull<VgoModule, VgoDependency> moduleAndDependencyOfFile = VgoUtil.findModuleAndDependencyOfFile(project, contextModule, contextFile);
      if (moduleAndDependencyOfFile != null) {
        Collection<GoPackage> result = new LinkedHashSet<>();
        for (PsiDirectory directory : innerResolve(importPath, project, Collections.singleton(moduleAndDependencyOfFile.first))) {
          result.addAll(GoPackage.in(directory, contextModule));
        }
        return result;
      }
      // A context file outside every vgo module resolves to nothing and does not fall back to the
      // module-wide search.
      return Collections.emptySet();
    }
    // Without a context file, all vgo modules of the context module are searched.
    if (contextModule != null) {
      Collection<GoPackage> result = new LinkedHashSet<>();
      for (PsiDirectory directory : innerResolve(importPath, project, VgoModulesRegistry.getInstance(project).getModules(contextModule))) {
        result.addAll(GoPackage.in(directory, module));
      }
      return result;
    }
    // Without either a file or a module, every Go module of the project is searched and each
    // package is tagged with the module it was found through.
    Collection<GoPackage> result = new LinkedHashSet<>();
    for (Module goModule : GoSdkUtil.getGoModules(project)) {
      for (PsiDirectory directory : innerResolve(importPath, project, VgoModulesRegistry.getInstance(project).getModules(goModule))) {
        result.addAll(GoPackage.in(directory, goModule));
      }
    }
    return result;
  }

  @NotNull
  private static Collection<PsiDirectory> innerResolve(@NotNull String importPath,
                                                       @NotNull Project project,
                                                       @NotNull Collection<VgoModule> vgoModules) {
    // A LinkedHashSet drops directories reached through several dependencies and keeps the order
    // of discovery.
    Collection<PsiDirectory> result = new LinkedHashSet<>();
    // The modules count as dependencies themselves and come first, followed by the dependencies of
    // each module.
    Collection<VgoDependency> dependencies = new ArrayList<>(vgoModules);
    for (VgoModule vgoModule : vgoModules) {
      dependencies.addAll(vgoModule.getDependencies());
    }
    for (VgoDependency dependency : dependencies) {
      if (importPath.equals(dependency.getImportPath())) {
        addDirectory(result, project, dependency.getRoot());
        // There is no break: later dependencies may still add directories for the same path.
        continue;
      }

      // The trailing slash keeps "a/b" from matching an import of "a/bc"; with dependency "a/b"
      // and import "a/b/c/d", the relative path c/d is looked up under that dependency's root.
      String prefix = dependency.getImportPath() + "/";
      if (importPath.startsWith(prefix)) {
        VirtualFile dependencyRoot = dependency.getRoot();
        String relativePath = StringUtil.trimStart(importPath, prefix);
        addDirectory(result, project, dependencyRoot != null ? dependencyRoot.findFileByRelativePath(relativePath) : null);
      }
    }
    return result;
  }

  /**
   * Null or invalid files are skipped, and a file that findDirectory does not map to a directory
   * adds nothing.
   */
  private static void addDirectory(@NotNull Collection<PsiDirectory> result, @NotNull Project project, @Nullable VirtualFile dependencyRoot) {
    if (dependencyRoot != null) {
      ContainerUtil.addIfNotNull(result, dependencyRoot.isValid() ? PsiManager.getInstance(project).findDirectory(dependencyRoot) : null);
    }
  }

  @Nullable
  @Override
  public ResolveResult[] resolve(@NotNull GoImportReference reference) {
    PsiElement element = reference.getElement();
    Project project = element.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    VirtualFile contextFile = CompletionUtil.getOriginalOrSelf(element).getContainingFile().getVirtualFile();
    // Unlike the path-based resolve, the module is not passed here.
    Pair.NonNull<VgoModule, VgoDependency> moduleAndDependency = VgoUtil.findModuleAndDependencyOfFile(project, contextFile);
    // Files outside any vgo module resolve every segment to nothing.
    if (moduleAndDependency == null) return ResolveResult.EMPTY_ARRAY;
    VgoModule vgoModule = moduleAndDependency.first;
    // Each segment resolves against the path up to and including itself, so the directory for that
    // prefix is found.
    String importPath = getImportPath(reference);
    Collection<PsiDirectory> directories = innerResolve(importPath, project, Collections.singleton(vgoModule));
    if (!directories.isEmpty()) {
      return PsiElementResolveResult.createResults(directories);
    }
    // When no vgo directory matches, only the first segment of a non-relative import falls back to
    // the SDK src directory, using that segment's own text.
    if (reference.isFirst() && !((GoImportReferenceSet)reference.getFileReferenceSet()).isRelativeImport()) {
      VirtualFile srcDir = GoSdkService.getInstance(project).getSdk(GoUtil.module(element)).getSrcDir();
      if (srcDir != null) {
        VirtualFile virtualFile = srcDir.findFileByRelativePath(reference.getCanonicalText());
        if (virtualFile != null) {
          return createResults(project, virtualFile);
        }
      }
    }
    // An unresolved first segment yields an empty array, while later segments yield null.
    return reference.isFirst() ? ResolveResult.EMPTY_ARRAY : null;
  }

  @NotNull
  @Override
  public ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    // NO when the integration is on, UNSURE otherwise.
    return VgoProjectSettings.getInstance(project).isIntegrationEnabled() ? ThreeState.NO : ThreeState.UNSURE;
  }

  @Nullable
  @Override
  public List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    PsiElement element = reference.getElement();
    Project project = element.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    Module module = GoUtil.module(element);
    if (module == null) return Collections.emptyList();
    PsiFile file = element.getContainingFile();
    // The vgo module is chosen by the Go module and, if present, the virtual file holding the
    // reference.
    VgoModule vgoModule = VgoModulesRegistry.getInstance(project).findVgoModule(module, file != null ? file.getVirtualFile() : null);
    if (vgoModule == null) return Collections.emptyList();
    return Collections.singletonList(new VgoSyncPackageFix(vgoModule));
  }

  @Nullable
  @Override
  public List<NotificationAction> getInstallPackageActions(@NotNull String importPath,
                                                           @NotNull Project project,
                                                           @NotNull Notification notification) {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;
    // This action is offered in every case below, always last.
    NotificationAction addToGoPathAction = NotificationAction.createSimple("Add to GOPATH", () -> {
      notification.expire();
      GoGetPackageFix.installTool(project, null, importPath);
    });
    Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules();
    // With no vgo modules, fetching into GOPATH is the only choice.
    if (vgoModules.isEmpty()) {
      return Collections.singletonList(addToGoPathAction);
    }
    // With exactly one vgo module, the package is added to it directly without a dialog.
    if (vgoModules.size() == 1) {
      return Arrays.asList(
        NotificationAction.createSimple("Add to Module", () -> {
          notification.expire();
          VgoModule firstModule = vgoModules.iterator().next();
          VgoUtil.goGetPackage(importPath, project, firstModule);
        }),
        addToGoPathAction
      );
    }
    // With several vgo modules, a dialog lets the user pick any number of them, and the package is
    // fetched into each one picked; cancelling does nothing.
    return Arrays.asList(
      NotificationAction.createSimple("Add to Module...", () -> {
        notification.expire();
        VgoChooseModuleDialog dialog = new VgoChooseModuleDialog(project, vgoModules);
        if (dialog.showAndGet()) {
          for (VgoModule module : dialog.getSelectedModules()) {
            VgoUtil.goGetPackage(importPath, project, module);
          }
        }
      }),
      addToGoPathAction
    );
  }

  @NotNull
  private static ResolveResult[] createResults(@NotNull Project project, @Nullable VirtualFile virtualFile) {
    // Null files and files that do not map to a directory give an empty array.
    PsiDirectory psiDirectory = virtualFile != null ? PsiManager.getInstance(project).findDirectory(virtualFile) : null;
    return psiDirectory != null ? PsiElementResolveResult.createResults(psiDirectory) : ResolveResult.EMPTY_ARRAY;
  }


  // Joins the path segments up to and including the given reference
  @NotNull
  private static String getImportPath(@NotNull GoImportReference reference) {
    StringBuilder importPath = new StringBuilder();
    for (FileReference r : reference.getFileReferenceSet().getAllReferences()) {
      // With segments "a", "b", "c" and this reference at index 1, segment "c" is skipped and the
      // result is "a/b".
      if (r.getIndex() > reference.getIndex()) {
        continue;
      }
      // Only segments after the first get a leading slash.
      if (r.getIndex() > 0) {
        importPath.append('/');
      }
      importPath.append(r.getCanonicalText());
    }
    return importPath.toString();
  }
}
