/*
 * Declares the contract for resolvers registered under the import resolver extension point.
 * Callers walk the resolvers in registration order and take the first non-null answer, as
 * GoPackageUtil.findByImportPath and GoImportReference.multiResolve do for the two resolve
 * methods. Support for canonical and relative paths is answered per module as a ThreeState. The
 * last two methods let a resolver offer fixes for an unresolved import or actions that install a
 * package.
 */
package com.selradex.psi.impl.imports;

import com.selradex.psi.impl.GoPackage;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.util.ThreeState;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves import paths. A null answer leaves the decision to the next resolver.
 */
public interface GoImportResolver {
  ExtensionPointName<GoImportResolver> EP_NAME = ExtensionPointName.create("com.selradex.importResolver");

  /**
   * Null defers to the next resolver. An empty collection is still an answer: findByImportPath
   * returns it as is and skips the SDK and GOPATH lookup.
   */
  @Nullable
  Collection<GoPackage> resolve(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                @Nullable ResolveState resolveState);

  /**
   * Null hands the reference to the next resolver. An empty array ends the search with no targets.
   */
  ResolveResult @Nullable [] resolve(@NotNull GoImportReference reference);

  @NotNull
  ThreeState supportsCanonicalImportPath(@NotNull Project project, @Nullable Module module);

  @NotNull
  ThreeState supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module);

  @Nullable
  List<LocalQuickFix> getUnresolvedQuickFixes(@NotNull GoImportReference reference);

  @Nullable
  List<NotificationAction> getInstallPackageActions(@NotNull String importPath, @NotNull Project project,
                                                    @NotNull Notification notification);
}
