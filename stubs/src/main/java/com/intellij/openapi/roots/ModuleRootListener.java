// Stand-in for the IntelliJ Platform class ModuleRootListener: hears changes of module roots.
package com.intellij.openapi.roots;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface ModuleRootListener extends EventListener {
  default void rootsChanged(@NotNull ModuleRootEvent event) {
  }
}
