/*
 * Keeps, per IDE module, a map from root directory to the Go module found there, and works as a
 * modification tracker. The outer map is concurrent, while each inner map is a LinkedHashMap
 * guarded by synchronizing on itself. Readers copy its values under that lock and return snapshot
 * lists. updateModule changes one root and updateAllModules swaps in a whole new map; both bump
 * the count after the change, so caches built on the tracker see it. findVgoModule picks the Go
 * module with the deepest root that contains a file.
 */
package com.selradex.vgo.project;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Go modules found in each IDE module, keyed by their root directories. Every update counts as
 * a modification, so caches built on the registry are dropped.
 */
public class VgoModulesRegistry implements ModificationTracker {
  /**
   * Inner maps keep insertion order, so getModules lists the Go modules in the order their roots
   * were added.
   */
  private final Map<Module, Map<VirtualFile, VgoModule>> myModules = new ConcurrentHashMap<>();
  private final AtomicLong myModificationCount = new AtomicLong();

  @NotNull
  public static VgoModulesRegistry getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, VgoModulesRegistry.class);
  }

  @NotNull
  public Collection<VgoModule> getModules() {
    List<VgoModule> result = new ArrayList<>();
    for (Map<VirtualFile, VgoModule> modules : myModules.values()) {
      synchronized (modules) {
        result.addAll(modules.values());
      }
    }
    return result;
  }

  @NotNull
  public Collection<VgoModule> getModules(@NotNull Module module) {
    Map<VirtualFile, VgoModule> modules = myModules.get(module);
    if (modules == null) return Collections.emptyList();
    synchronized (modules) {
      return new ArrayList<>(modules.values());
    }
  }

  public void updateModule(@NotNull Module module, @Nullable VgoModule vgoModule, @NotNull VirtualFile root) {
    // computeIfAbsent creates the inner map atomically, so concurrent updates for the same IDE
    // module share one map and lock on the same object.
    Map<VirtualFile, VgoModule> modules = myModules.computeIfAbsent(module, m -> new LinkedHashMap<>());
    synchronized (modules) {
      // A null vgoModule means the root no longer holds a Go module, so its entry is dropped
      // rather than stored as null.
      if (vgoModule != null) {
        modules.put(root, vgoModule);
      }
      else {
        modules.remove(root);
      }
    }
    incModificationCount();
  }

  public void updateAllModules(@NotNull Module module, @NotNull Collection<VgoModule> vgoModules) {
    Map<VirtualFile, VgoModule> modules = new LinkedHashMap<>();
    for (VgoModule vgoModule : vgoModules) {
      modules.put(vgoModule.getRoot(), vgoModule);
    }
    // The new map is fully built before it is published, so readers never see it half filled; a
    // reader still holding the old map keeps a consistent copy.
    myModules.put(module, modules);
    incModificationCount();
  }

  @Nullable
  public VgoModule findVgoModuleByRoot(@NotNull Module module, @NotNull VirtualFile root) {
    Map<VirtualFile, VgoModule> modules = myModules.get(module);
    if (modules == null) return null;
    synchronized (modules) {
      return modules.get(root);
    }
  }

  /**
   * The module whose root is the nearest ancestor of the file (or the file itself).
   */
  @Nullable
  public VgoModule findVgoModule(@NotNull Module module, @Nullable VirtualFile file) {
    if (file == null) return null;
    VgoModule result = null;
    for (VgoModule vgoModule : getModules(module)) {
      VirtualFile root = vgoModule.getRoot();
      // Example: with roots /p and /p/a and the file /p/a/x.go, both roots contain the file, and
      // /p/a replaces /p because /p is a strict ancestor of it, so the deepest root wins. The
      // false flag lets the file be a root itself.
      if (VfsUtilCore.isAncestor(root, file, false) &&
          (result == null || VfsUtilCore.isAncestor(result.getRoot(), root, true))) {
        result = vgoModule;
      }
    }
    return result;
  }

  @Override
  public long getModificationCount() {
    return myModificationCount.get();
  }

  public void incModificationCount() {
    myModificationCount.incrementAndGet();
  }
}
