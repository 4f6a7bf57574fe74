/*
 * Fills the environment for Go tool runs so module mode applies whenever the project's module
 * integration is on. A GO111MODULE value already set by the caller is kept, and the project's own
 * variables then override existing entries. For SDKs that do not vendor modules by default, any
 * -mod= parameter in GOFLAGS is replaced with one chosen here.
 */
package com.selradex.vgo.cli;

import com.selradex.execution.GoRunUtil;
import com.selradex.execution.extension.GoExecutorExtension;
import com.selradex.sdk.GoSdkService;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoExecutorExtension extends GoExecutorExtension {
  @Override
  public void fillEnvironment(@NotNull Project project, @Nullable Module module, @NotNull Map<String, String> environment) {
    VgoProjectSettings settings = VgoProjectSettings.getInstance(project);
    // With integration off, the map is left exactly as the caller passed it.
    if (!settings.isIntegrationEnabled()) return;

    // Setting up environment
    if (!environment.containsKey("GO111MODULE")) {
      environment.put("GO111MODULE", "on");
    }
    // Runs after the GO111MODULE default, so a GO111MODULE entry in the settings still wins over
    // it.
    environment.putAll(settings.getEnvironment());

    if (!GoSdkService.getInstance(project).getSdk(module).supportsModulesWithVendorByDefault()) {
      // Replace any existing '-mod=' flag in GOFLAGS with our own
      String goFlags = GoRunUtil.filterOutParameter(environment.getOrDefault("GOFLAGS", ""), p -> p.startsWith("-mod="));
      // Vendor mode needs a real module, the auto-vendoring setting and at least one module with a
      // vendor directory; otherwise -mod is reset.
      boolean modVendorFlag = module != null && settings.isAutoVendoringMode() && VgoUtil.anyVgoModuleHasVendor(module);
      // The result is the filtered flags plus " -mod=vendor" or a bare " -mod=" that clears the
      // mode.
      environment.put("GOFLAGS", goFlags + (modVendorFlag ? " -mod=vendor" : " -mod="));
    }
  }
}
