// Stand-in for the IntelliJ Platform class Disposer: a tree of disposables that disposes children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> ourParents = new IdentityHashMap<>();
  private static final Set<Disposable> ourDisposed = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() {
  }

  @NotNull
  public static Disposable newDisposable() {
    return new Disposable() {
      @Override
      public void dispose() {
      }
    };
  }

  /**
   * Registering under a parent that is already disposed succeeds in this stub and the child is
   * never disposed with it, whereas the IntelliJ Platform Disposer.register throws in that case.
   */
  public static void register(@NotNull Disposable parent, @NotNull Disposable child) {
    synchronized (ourChildren) {
      Disposable oldParent = ourParents.put(child, parent);
      if (oldParent != null) ourChildren.get(oldParent).remove(child);
      ourChildren.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
      ourDisposed.remove(child);
    }
  }

  public static boolean isDisposed(@NotNull Disposable disposable) {
    synchronized (ourChildren) {
      return ourDisposed.contains(disposable);
    }
  }

  public static void dispose(@NotNull Disposable disposable) {
    List<Disposable> children;
    synchronized (ourChildren) {
      if (ourDisposed.contains(disposable)) return;
      ourDisposed.add(disposable);
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) {
        dispose(children.get(i));
      }
    }
    try {
      disposable.dispose();
    }
    finally {
      synchronized (ourChildren) {
        Disposable parent = ourParents.remove(disposable);
        List<Disposable> siblings = parent == null ? null : ourChildren.get(parent);
        if (siblings != null) siblings.remove(disposable);
      }
    }
  }
}
