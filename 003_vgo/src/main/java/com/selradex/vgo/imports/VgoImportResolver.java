/*
 * Resolves Go import paths to package directories when module integration is enabled, and returns
 * null from the resolver methods when it is off. The string-based resolve keeps a cached, lazily
 * filled concurrent map from import path to packages, whose entries come from the package-level
 * innerResolve. That method tries the SDK source directory first, then the module that owns the
 * context file, then the modules of the IDE module or of every Go module. The directory-level
 * innerResolve looks in vendor directories when vendoring is on, and otherwise matches the path
 * against each module and its dependencies. The reference-based resolve, quick fixes and
 * notification actions build on the same module lookup.
 */
package com.selradex.vgo.imports;

import com.selradex.codeInsight.imports.GoGetPackageFix;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCodeFragment;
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
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoImportResolver implements GoImportResolver {
  @Nullable
  @Override
  public Collection<GoPackage> resolve(@NotNull String importPath,
                                       @NotNull Project project,
                                       @Nullable Module module,
                                       @Nullable ResolveState resolveState) {
    // Disabled integration gives null, while an empty path gives an empty list and never reaches
    // the cache.
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return null;
    }
    if (importPath.isEmpty()) {
      return Collections.emptyList();
    }
    PsiElement context = GoPsiImplUtil.getContextElement(resolveState);
    PsiFile file = context != null ? context.getContainingFile() : null;
    // During completion the element sits in a copy of the file, so the original file is used as
    // both cache holder and resolve context.
    PsiFile originalFile = file != null ? CompletionUtil.getOriginalOrSelf(file) : null;

    // The cache holder is the original file if there is one, else the module, else the project.
    // Each holder gets its own map, which is recomputed when SDK, library, directory-structure or
    // module-registry dependencies change.
    ConcurrentMap<String, Collection<GoPackage>> cachedMap = CachedValuesManager.getManager(project).getCachedValue(ObjectUtils.notNull(originalFile, ObjectUtils.notNull(module, project)), () -> {
      // Returning null here leaves cachedMap null, so resolve returns null for a disposed module
      // or project.
      if (module != null && module.isDisposed() || project.isDisposed()) return null;
      // Each import path is computed by innerResolve on its first lookup, and the results are held
      // as weak values.
      ConcurrentMap<String, Collection<GoPackage>> map =
        ConcurrentFactoryMap.create((p) -> innerResolve(p, project, module, originalFile), ContainerUtil::createConcurrentWeakValueMap);
      GoDirectoryStructureModificationTracker structure = GoDirectoryStructureModificationTracker.getInstance();
      VgoModulesRegistry registry = VgoModulesRegistry.getInstance(project);
      return CachedValueProvider.Result.create(map, GoSdkUtil.getSdkAndLibrariesCacheDependencies(project, module, structure, registry));
    });
    return cachedMap != null ? cachedMap.get(importPath) : null;
  }

  @Nullable
  private static Collection<GoPackage> innerResolve(@NotNull String importPath, @NotNull Project project,
                                                    @Nullable Module module,
                                                    @Nullable PsiElement context) {
    // An explicit module wins; otherwise the module is taken from the context element.
    Module contextModule = module != null ? module : GoUtil.module(context);
    if (contextModule != null && contextModule.isDisposed()) return null;

    // SDK packages take priority: "fmt" found under the SDK src directory returns that directory's
    // packages before any module is consulted.
    VirtualFile srcDir = GoSdkService.getInstance(project).getSdk(contextModule).getSrcDir();
    if (srcDir != null) {
      VirtualFile directory = srcDir.findFileByRelativePath(importPath);
      if (directory != null) {
        return GoPackage.in(PsiManager.getInstance(project).findDirectory(directory), module);
      }
    }

    // For a code fragment, the element that hosts the fragment supplies the file used below.
    if (context != null && context.getContainingFile() instanceof GoCodeFragment) {
      context = context.getContext();
    }
    // With a context file, only the module owning that file is searched. A file outside every
    // module gives an empty set and does not fall through to the module-wide search.
    VirtualFile contextFile = getContextFile(context);
    if (contextFile != null) {
      Pair.NonNull<VgoModule, VgoDependency> pair = VgoUtil.findModuleAndDependencyOfFile(project, contextModule, contextFile);
      if (pair != null) {
        Collection<GoPackage> result = new LinkedHashSet<>();
        Set<VgoModule> vgoModules = Collections.singleton(pair.first);
        for (PsiDirectory directory : innerResolve(importPath, project, contextModule, vgoModules, contextFile)) {
          result.addAll(GoPackage.in(directory, contextModule));
        }
        return result;
      }
      return Collections.emptySet();
    }

    // Without a context file, every module registered for the IDE module is searched.
    if (contextModule != null) {
      Collection<GoPackage> result = new LinkedHashSet<>();
      Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules(contextModule);
      for (PsiDirectory directory : innerResolve(importPath, project, contextModule, vgoModules, null)) {
        result.addAll(GoPackage.in(directory, module));
      }
      return result;
    }
    else {
      // With neither file nor module, each Go module is searched with its own modules, and
      // packages are tagged with the Go module they came from.
      Collection<GoPackage> result = new LinkedHashSet<>();
      for (Module goModule : GoSdkUtil.getGoModules(project)) {
        Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules(goModule);
        for (PsiDirectory directory : innerResolve(importPath, project, goModule, vgoModules, null)) {
          result.addAll(GoPackage.in(directory, goModule));
        }
      }
      return result;
    }
  }

  @Nullable
  private static VirtualFile getContextFile(@Nullable PsiElement context) {
    // A directory context stands for itself; otherwise the file of the original (non-completion)
    // element is used.
    if (context instanceof PsiDirectory) return ((PsiDirectory)context).getVirtualFile();
    return context != null ? CompletionUtil.getOriginalOrSelf(context).getContainingFile().getVirtualFile() : null;
  }

  @NotNull
  private static Collection<PsiDirectory> innerResolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                                       @NotNull Collection<VgoModule> vgoModules, @Nullable VirtualFile contextFile) {
    // Vendor directories are consulted when the SDK uses vendor by default or the auto-vendoring
    // setting is on.
    boolean vendoringMode = GoSdkService.getInstance(project).getSdk(module).supportsModulesWithVendorByDefault()
                            || VgoProjectSettings.getInstance(project).isAutoVendoringMode();
    Collection<PsiDirectory> result = new LinkedHashSet<>();
    // The modules themselves are seeded as dependencies, so an import of a module's own path or
    // subpath matches its root just like a required dependency.
    Collection<VgoDependency> dependencies = new ArrayList<>(vgoModules);
    for (VgoModule vgoModule : vgoModules) {
      // a module resolved through its vendor directory skips its own dependency list
      if (vendoringMode && resolveToVendor(importPath, project, vgoModule, contextFile, result)) continue;
      dependencies.addAll(vgoModule.getDependencies());
    }
    // A dependency matches either exactly, giving its root, or as a prefix followed by "/". The
    // slash keeps "example.com/foo" from matching "example.com/foobar". For dependency
    // "github.com/a/b" and import "github.com/a/b/c/d", "c/d" is looked up under the dependency
    // root.
    for (VgoDependency dependency : dependencies) {
      if (importPath.equals(dependency.getImportPath())) {
        addDirectory(result, project, dependency.getRoot());
      }
      else {
        String prefix = dependency.getImportPath() + "/";
        if (importPath.startsWith(prefix)) {
          VirtualFile dependencyRoot = dependency.getRoot();
          String relativePath = StringUtil.trimStart(importPath, prefix);
          addDirectory(result, project, dependencyRoot != null ? dependencyRoot.findFileByRelativePath(relativePath) : null);
        }
      }
    }
    return result;
  }

  private static boolean resolveToVendor(@NotNull String importPath, @NotNull Project project, @NotNull VgoModule vgoModule,
                                         @Nullable VirtualFile contextFile, @NotNull Collection<PsiDirectory> result) {
    boolean added = false;
    // When the module's import path starts with the import path, for example importing
    // "example.com/m" from module "example.com/m", the vendor lookup is skipped and false lets
    // dependency matching handle it.
    if (vgoModule.getImportPath().startsWith(importPath)) return false;
    // The vendor search starts at the context file, or at the module's go.mod when there is no
    // file, and is bounded by the module root.
    VirtualFile context = contextFile != null ? contextFile : vgoModule.getRoot().findChild("go.mod");
    for (VirtualFile vendor : GoSdkUtil.collectVendorDirectories(project, context, ContainerUtil.newHashSet(vgoModule.getRoot()))) {
      // The result is true if any vendor directory contributes a directory that was not already in
      // the result.
      added |= addDirectory(result, project, vendor.findFileByRelativePath(importPath));
    }
    return added;
  }

  private static boolean addDirectory(@NotNull Collection<PsiDirectory> result, @NotNull Project project,
                                      @Nullable VirtualFile dependencyRoot) {
    if (dependencyRoot != null) {
      // Invalid files are skipped, and a null findDirectory result adds nothing. The return value
      // is true only when the directory is newly added.
      PsiDirectory directory = dependencyRoot.isValid() ? PsiManager.getInstance(project).findDirectory(dependencyRoot) : null;
      if (directory != null) {
        return result.add(directory);
      }
    }
    return false;
  }

  @Override
  public ResolveResult @Nullable [] resolve(@NotNull GoImportReference reference) {
    PsiElement element = reference.getElement();
    Project project = element.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return null;
    }
    Module module = GoUtil.module(element);
    // The lookup uses the file of the original element, not a completion copy.
    VirtualFile contextFile = CompletionUtil.getOriginalOrSelf(element).getContainingFile().getVirtualFile();
    Pair.NonNull<VgoModule, VgoDependency> pair = VgoUtil.findModuleAndDependencyOfFile(project, module, contextFile);
    // Files outside every module resolve to nothing.
    if (pair == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    Set<VgoModule> vgoModules = Collections.singleton(pair.first);
    // Each segment resolves to the directory for the path up to and including itself, so every
    // part of "a/b/c" points to its own directory.
    Collection<PsiDirectory> directories = innerResolve(getImportPath(reference), project, module, vgoModules, contextFile);
    if (!directories.isEmpty()) {
      return PsiElementResolveResult.createResults(directories);
    }
    // Only the first segment of a non-relative import falls back to the SDK, using just that
    // segment's text, for example "net" in "net/http".
    if (reference.isFirst() && !((GoImportReferenceSet)reference.getFileReferenceSet()).isRelativeImport()) {
      VirtualFile srcDir = GoSdkService.getInstance(project).getSdk(module).getSrcDir();
      if (srcDir != null) {
        VirtualFile directory = srcDir.findFileByRelativePath(reference.getCanonicalText());
        if (directory != null) {
          return createResults(project, directory);
        }
      }
    }
    // An unresolved first segment gives an empty array, while later segments return null.
    return reference.isFirst() ? ResolveResult.EMPTY_ARRAY : null;
  }

  @NotNull
  @Override
  public ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module) {
    // With integration on, canonical import paths are reported as unsupported; otherwise the
    // answer is UNSURE.
    if (VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return ThreeState.NO;
    }
    return ThreeState.UNSURE;
  }

  @NotNull
  @Override
  public ThreeState supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module) {
    // Relative imports follow the same rule as canonical import paths.
    if (VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return ThreeState.NO;
    }
    return ThreeState.UNSURE;
  }

  @Nullable
  @Override
  public List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference) {
    PsiElement element = reference.getElement();
    Project project = element.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return null;
    }
    Module module = GoUtil.module(element);
    // Without an IDE module or an owning module there are no fixes; otherwise the single fix syncs
    // dependencies of the module owning the file.
    if (module == null) {
      return Collections.emptyList();
    }
    PsiFile file = element.getContainingFile();
    VgoModule vgoModule = VgoModulesRegistry.getInstance(project).findVgoModule(module, file != null ? file.getVirtualFile() : null);
    if (vgoModule == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(new VgoSyncDependencyFix(vgoModule));
  }

  @Nullable
  @Override
  public List<NotificationAction> getInstallPackageActions(@NotNull String importPath, @NotNull Project project,
                                                           @NotNull Notification notification) {
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return null;
    }
    // The GOPATH action is offered in every enabled case and always comes last; it expires the
    // notification before installing.
    NotificationAction addToGoPathAction =
      NotificationAction.createSimple(GoBundle.message("go.notification.add.to.gopath.action.text"), () -> {
        notification.expire();
        GoGetPackageFix.installTool(project, null, importPath);
      });
    Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules();
    // No modules means only the GOPATH action.
    if (vgoModules.isEmpty()) {
      return Collections.singletonList(addToGoPathAction);
    }
    // With exactly one module the action fetches into it directly.
    if (vgoModules.size() == 1) {
      return Arrays.asList(
        NotificationAction.createSimple(GoBundle.message("go.notification.add.to.module.action.text"), () -> {
          notification.expire();
          VgoModule firstModule = vgoModules.iterator().next();
          VgoUtil.goGetPackage(importPath, project, firstModule);
        }), addToGoPathAction);
    }
    else {
      return Arrays.asList(
        NotificationAction.createSimple(GoBundle.message("go.notification.add.to.module.action.text") + "...", () -> {
          notification.expire();
          VgoChooseModuleDialog dialog = new VgoChooseModuleDialog(project, vgoModules);
          if (dialog.showAndGet()) {
            for (VgoModule module : dialog.getSelectedModules()) {
              VgoUtil.goGetPackage(importPath, project, module);
            }
          }
        }), addToGoPathAction);
    }
  }

  private static ResolveResult @NotNull [] createResults(@NotNull Project project, @Nullable VirtualFile directory) {
    // A missing path or a path that is not a directory yields an empty array instead of null.
    PsiDirectory psiDirectory = directory != null ? PsiManager.getInstance(project).findDirectory(directory) : null;
    return psiDirectory != null
           ? PsiElementResolveResult.createResults(psiDirectory)
           : ResolveResult.EMPTY_ARRAY;
  }

  @NotNull
  private static String getImportPath(@NotNull GoImportReference reference) {
    StringBuilder importPath = new StringBuilder();
    for (FileReference fileReference : reference.getFileReferenceSet().getAllReferences()) {
      // Segments after this reference are ignored, and every segment with a positive index is
      // preceded by "/". For "a/b/c" resolved at index 1 this yields "a/b".
      if (fileReference.getIndex() > reference.getIndex()) continue;
      if (fileReference.getIndex() > 0) importPath.append('/');
      importPath.append(fileReference.getCanonicalText());
    }
    return importPath.toString();
  }
}
