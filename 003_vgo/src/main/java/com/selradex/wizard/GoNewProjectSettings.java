/*
 * Settings gathered for a new Go project, holding the chosen SDK.
 */
package com.selradex.wizard;

import com.selradex.sdk.GoSdk;

import org.jetbrains.annotations.NotNull;

public class GoNewProjectSettings {
  @NotNull public final GoSdk sdk;

  public GoNewProjectSettings(@NotNull GoSdk sdk) {
    this.sdk = sdk;
  }
}
