// Stand-in for the IntelliJ Platform class Module: a named part of a project with content roots.
package com.intellij.openapi.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * A concrete class here, built from its content root paths; on the IntelliJ Platform, Module is an
 * interface and content roots come from ModuleRootManager.
 */
public class Module extends UserDataHolderBase implements Disposable {
  private final Project myProject;
  private final String myName;
  private final List<String> myContentRootPaths = new CopyOnWriteArrayList<>();
  private volatile boolean myDisposed;

  public Module(@NotNull Project project, @NotNull String name, @NotNull List<String> contentRootPaths) {
    myProject = project;
    myName = name;
    myContentRootPaths.addAll(contentRootPaths);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public List<String> getContentRootPaths() {
    return myContentRootPaths;
  }

  @NotNull
  public GlobalSearchScope getModuleContentScope() {
    return GlobalSearchScope.moduleContentScope(this);
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }

  @Override
  public String toString() {
    return "Module '" + myName + "'";
  }
}
