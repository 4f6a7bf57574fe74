package com.selradex.execution;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.Nullable;

/**
 * The module a run configuration runs in, if one is chosen.
 */
public class GoModuleBasedConfiguration {
  @Nullable private Module myModule;

  @Nullable
  public Module getModule() {
    return myModule;
  }

  public void setModule(@Nullable Module module) {
    myModule = module;
  }
}
