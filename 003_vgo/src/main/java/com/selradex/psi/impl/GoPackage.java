/*
 * Models a Go package as a directory plus a package name and an optional module. Packages are
 * built from the directory's .go files and compared by directory file and name. The static in
 * methods read package clauses with a regular expression rather than a parser. getImportPath
 * derives the path from vendor directories, the SDK source tree, the nearest go.mod and finally
 * GOPATH source roots, in that order.
 */
package com.selradex.psi.impl;

import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Go package: the files of one directory that share a package name.
 */
public class GoPackage {
  /**
   * In multiline mode, finds the first line that begins with optional white space, `package` and a
   * name; group 1 is the name.
   */
  private static final Pattern PACKAGE_CLAUSE = Pattern.compile("(?m)^\\s*package\\s+(\\w+)");
  /**
   * Takes the module path after `module`, with or without quotes, e.g. `module example.com/m`
   * gives example.com/m.
   */
  private static final Pattern MODULE_DIRECTIVE = Pattern.compile("(?m)^\\s*module\\s+\"?([^\"\\s]+)\"?");

  @NotNull private final PsiDirectory myDirectory;
  @NotNull private final String myName;
  @Nullable private final Module myModule;

  private GoPackage(@NotNull PsiDirectory directory, @NotNull String name, @Nullable Module module) {
    myDirectory = directory;
    myName = name;
    myModule = module;
  }

  /**
   * One package per package name of the directory's .go files (tests' `_test` packages aside); a
   * directory without them is one package named after it.
   */
  @NotNull
  public static Collection<GoPackage> in(@Nullable PsiDirectory directory, @Nullable Module module) {
    if (directory == null) return Collections.emptyList();
    Set<String> names = new LinkedHashSet<>();
    for (VirtualFile file : directory.getVirtualFile().getChildren()) {
      // Subdirectories, non-.go files and unreadable files give no text.
      String text = !file.isDirectory() && "go".equals(file.getExtension()) ? readText(file) : null;
      Matcher matcher = text != null ? PACKAGE_CLAUSE.matcher(text) : null;
      // Only the first clause of each file counts; the set merges duplicate names and keeps
      // first-seen order.
      if (matcher != null && matcher.find() && !matcher.group(1).endsWith("_test")) {
        names.add(matcher.group(1));
      }
    }
    if (names.isEmpty()) {
      // E.g. a directory `util` whose only .go files declare `util_test` gives one package named
      // `util`.
      names.add(directory.getName());
    }
    List<GoPackage> result = new ArrayList<>();
    for (String name : names) {
      result.add(new GoPackage(directory, name, module));
    }
    return result;
  }

  @NotNull
  public static GoPackage in(@NotNull PsiDirectory directory, @NotNull String packageName) {
    // Unlike the other in, this one finds the module from the directory itself.
    return new GoPackage(directory, packageName, GoUtil.module(directory));
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public Project getProject() {
    return myDirectory.getProject();
  }

  @NotNull
  public Set<VirtualFile> getDirectories() {
    return Collections.singleton(myDirectory.getVirtualFile());
  }

  @NotNull
  public PsiElement getNavigableElement() {
    return myDirectory;
  }

  /**
   * With vendoring, a directory under `vendor` has the path after its nearest `vendor`. Else the
   * path is the directory's path under the SDK sources, or the nearest go.mod's module path joined
   * with the directory's path under it, or the directory's path under a GOPATH `src`.
   */
  @Nullable
  public String getImportPath(boolean withVendoring) {
    VirtualFile directory = myDirectory.getVirtualFile();
    if (withVendoring) {
      // Starts at the parent, so the directory is never its own vendor root. The nearest vendor
      // wins, e.g. a/vendor/b/vendor/c gives c.
      for (VirtualFile parent = directory.getParent(); parent != null; parent = parent.getParent()) {
        if (GoVendoringUtil.VENDOR.equals(parent.getName())) return VfsUtilCore.getRelativePath(directory, parent, '/');
      }
    }
    VirtualFile sdkSources = GoSdkService.getInstance(getProject()).getSdk(myModule).getSrcDir();
    if (sdkSources != null && VfsUtilCore.isAncestor(sdkSources, directory, true)) {
      return VfsUtilCore.getRelativePath(directory, sdkSources, '/');
    }
    for (VirtualFile root = directory; root != null; root = root.getParent()) {
      VirtualFile goMod = root.findChild("go.mod");
      // Only the nearest go.mod counts; if it is unreadable or has no module line, the break skips
      // any farther go.mod and moves on to GOPATH.
      if (goMod != null && !goMod.isDirectory()) {
        String text = readText(goMod);
        Matcher matcher = text != null ? MODULE_DIRECTIVE.matcher(text) : null;
        if (matcher != null && matcher.find()) {
          String relativePath = VfsUtilCore.getRelativePath(directory, root, '/');
          // E.g. module example.com/m with the directory at sub/pkg below it gives
          // example.com/m/sub/pkg; the go.mod directory itself gives example.com/m.
          return relativePath == null || relativePath.isEmpty() ? matcher.group(1) : matcher.group(1) + "/" + relativePath;
        }
        break;
      }
    }
    for (VirtualFile sourceRoot : GoSdkUtil.getGoPathSources(getProject(), myModule, false)) {
      // The first GOPATH source root that holds the directory decides.
      if (VfsUtilCore.isAncestor(sourceRoot, directory, true)) return VfsUtilCore.getRelativePath(directory, sourceRoot, '/');
    }
    return null;
  }

  @Nullable
  private static String readText(@NotNull VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    // The module is left out, so the same directory and name with different modules are equal.
    return o instanceof GoPackage && ((GoPackage)o).myDirectory.getVirtualFile().equals(myDirectory.getVirtualFile()) && ((GoPackage)o).myName.equals(myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myDirectory.getVirtualFile(), myName);
  }

  @Override
  public String toString() {
    return "GoPackage " + myName + " (" + myDirectory.getVirtualFile().getPath() + ")";
  }
}
