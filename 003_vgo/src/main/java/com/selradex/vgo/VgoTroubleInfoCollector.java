/*
 * Builds a plain-text troubleshooting summary of the project's Go Modules setup. It is empty when
 * GoSdkUtil finds no Go modules; otherwise it gives the integration and auto-vendoring flags, the
 * registry's module count and the total dependency count.
 */
package com.selradex.vgo;

import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.troubleshooting.TroubleInfoCollector;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class VgoTroubleInfoCollector implements TroubleInfoCollector {
  @NotNull
  @Override
  public String collectInfo(@NotNull Project project) {
    if (GoSdkUtil.getGoModules(project).isEmpty()) {
      return "";
    }
    StringBuilder result = new StringBuilder();
    Collection<VgoModule> vgoModules = VgoModulesRegistry.getInstance(project).getModules();
    result.append("Go Modules enabled: ").append(VgoProjectSettings.getInstance(project).isIntegrationEnabled()).append('\n')
      .append("Go auto-vendoring mode enabled: ").append(VgoProjectSettings.getInstance(project).isAutoVendoringMode()).append('\n')
      .append("Go Modules count: ").append(vgoModules.size()).append("\n")
      .append("Go Modules dependencies count: ").append(vgoModules.stream().mapToInt(it -> it.getDependencies().size()).sum()).append("\n");
    return result.toString();
  }

  @Override
  public String toString() {
    return "Go Modules";
  }
}
