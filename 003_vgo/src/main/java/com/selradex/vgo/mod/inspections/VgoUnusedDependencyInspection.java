/*
 * Reports module specs in go.mod require directives whose path prefix is imported by no Go file
 * belonging to this go.mod's own module root, and offers VgoSyncDependencyFix for the current
 * module. visitModuleSpec filters and highlights, and checkIfDependencyIsUnused runs the
 * import-index search. The two getters cache the module roots and the current module in the
 * session's user data, so later specs in the same inspection run reuse them instead of querying
 * VgoModulesRegistry again.
 */
package com.selradex.vgo.mod.inspections;

import com.selradex.index.GoImportIndex;
import com.selradex.util.GoUtil;
import com.selradex.vgo.imports.VgoSyncDependencyFix;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoRequireDirective;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoUnusedDependencyInspection extends LocalInspectionTool {
  
  /**
   * Session cache of root directory paths for every vgo module of the file's IDE module.
   */
  private static final Key<Set<String>>  MODULES_ROOTS  = Key.create("VGO_MODULES_ROOTS");
  private static final Key<VgoModule> CURRENT_MODULE = Key.create("VGO_CURRENT_MODULE");
  /**
   * Must match the comment's whole text: "// indirect" and "//\tindirect x" match, but "// not
   * indirect" does not, since only spaces or tabs may come before the word.
   */
  private static final Pattern INDIRECT_COMMENT_PATTERN = Pattern.compile("//[ \\t]*indirect.*");
  
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    return new VgoVisitor() {
      @Override
      public void visitModuleSpec(@NotNull VgoModuleSpec moduleSpec) {
        super.visitModuleSpec(moduleSpec);
        PsiElement parent = moduleSpec.getParent();
        // Only specs directly inside a require directive are checked; specs under replace or
        // exclude are skipped.
        if (parent instanceof VgoRequireDirective && checkIfDependencyIsUnused(moduleSpec)) {
          VgoModule vgoModule = getCurrentModule();
          // Without a resolved current module nothing is reported, even when the dependency is
          // unused, because the fix needs a module.
          if (vgoModule == null) return;
          VgoRequireDirective directive = (VgoRequireDirective)parent;
          // A single-line require without parentheses highlights the whole directive; inside a
          // parenthesized block only the spec's own line is marked.
          PsiElement elementToHighlight = directive.getLparen() == null ? directive : moduleSpec;
          holder.registerProblem(elementToHighlight, "Unused dependency", ProblemHighlightType.LIKE_UNUSED_SYMBOL, new VgoSyncDependencyFix(vgoModule));
        }
      }

      private boolean checkIfDependencyIsUnused(@NotNull VgoModuleSpec moduleSpec) {
        PsiElement lastChild = moduleSpec.getLastChild();
        // A dependency whose trailing comment marks it indirect is never reported.
        if (lastChild instanceof PsiComment && INDIRECT_COMMENT_PATTERN.matcher(lastChild.getText()).matches()) return false;

        VirtualFile currentFile = holder.getFile().getVirtualFile();
        // With no virtual file behind the PSI file the dependency counts as used.
        if (currentFile == null) return false;

        // The go.mod's directory serves both as the search scope and as the root this file's
        // module owns.
        VirtualFile rootDirectory = currentFile.getParent();
        Set<String> roots = getModulesRoots();
        if (roots == null) return false;
        // The scope is recursive, so it also covers nested modules' files; the loop below
        // separates those out.
        GlobalSearchScope scope = GlobalSearchScopesCore.directoryScope(holder.getProject(), rootDirectory, true);
        String prefix = moduleSpec.getIdentifier().getText();
        return GoImportIndex.processFilesContainingImportPrefix(scope, prefix, file -> {
          // Walks upward from the importing file; the first ancestor found in roots is its owning
          // module. Example: go.mod in /p, nested root /p/sub: /p/sub/x.go hits /p/sub, returns
          // true and the search goes on; /p/a/y.go hits /p and returns false, stopping the search.
          for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
            String rootDirPath = dir.getPath();
            if (roots.contains(rootDirPath)) {
              return !rootDirectory.getPath().equals(rootDirPath);
            }
          }
          // A file under no known module root is ignored and the search continues.
          return true;
        });
      }

      @Nullable
      private Set<String> getModulesRoots() {
        Set<String> result = session.getUserData(MODULES_ROOTS);
        // A null result is never stored, so a failed lookup is retried on the next spec.
        if (result == null) {
          Module module = GoUtil.module(holder.getFile());
          if (module == null) return null;
          result = ContainerUtil.map2Set(VgoModulesRegistry.getInstance(holder.getProject()).getModules(module), m -> m.getRoot().getPath());
          session.putUserData(MODULES_ROOTS, result);
        }
        return result;
      }

      @Nullable
      private VgoModule getCurrentModule() {
        VgoModule result = session.getUserData(CURRENT_MODULE);
        if (result == null) {
          Module module = GoUtil.module(holder.getFile());
          if (module == null) return null;
          // findVgoModule may return null; storing null leaves the cache empty, so the lookup
          // repeats for the next spec.
          result = VgoModulesRegistry.getInstance(holder.getProject()).findVgoModule(module, holder.getFile().getVirtualFile());
          session.putUserData(CURRENT_MODULE, result);
        }
        return result;
      }
    };
  }
}
