package com.selradex.documentation;

import com.selradex.psi.impl.GoPackage;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the version of a package for its documentation, e.g. the version of the module it is in.
 */
public interface GoDocumentationPackageVersionProvider {
  ExtensionPointName<GoDocumentationPackageVersionProvider> EP_NAME =
    ExtensionPointName.create("com.selradex.documentationPackageVersionProvider");

  boolean isApplicable(@NotNull GoPackage goPackage);

  @Nullable
  String getVersion(@NotNull GoPackage goPackage);

  /**
   * The first version an applicable provider knows.
   */
  @Nullable
  static String getPackageVersion(@NotNull GoPackage goPackage) {
    for (GoDocumentationPackageVersionProvider provider : EP_NAME.getExtensionList()) {
      if (provider.isApplicable(goPackage)) {
        String version = provider.getVersion(goPackage);
        if (version != null) return version;
      }
    }
    return null;
  }
}
