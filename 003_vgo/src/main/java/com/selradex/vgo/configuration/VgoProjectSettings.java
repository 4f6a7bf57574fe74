/*
 * Holds the per-project vgo options (integration on/off, auto-vendoring, executable path,
 * environment variables) and persists them to the workspace file through the platform's
 * PersistentStateComponent mechanism. Each setter does nothing when the value is unchanged.
 * Otherwise it passes GoLibrariesUtil.updateLibraries two callbacks: one writes the new value into
 * the shared state object, and the other publishes changed() on VGO_INTEGRATION_TOPIC. loadState
 * copies saved values into the same state instance that getState returns, then moves the legacy
 * proxy value into the environment map.
 */
package com.selradex.vgo.configuration;

import com.selradex.GoLibrariesUtil;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "VgoProject",
  storages = @Storage(StoragePathMacros.WORKSPACE_FILE)
)
public class VgoProjectSettings implements PersistentStateComponent<VgoProjectSettings.VgoProjectSettingsState> {
  /**
   * Subscribers on the project message bus hear about a change made through any setter here, not
   * only the integration toggle.
   */
  @NotNull public static final Topic<IntegrationListener> VGO_INTEGRATION_TOPIC = Topic.create("vgo integration toggled", IntegrationListener.class);
  /**
   * Single state object: getState hands it to the platform for saving, and loadState overwrites
   * its fields in place, so the instance itself is never replaced.
   */
  @NotNull private final VgoProjectSettingsState myState;
  @NotNull private final Project myProject;

  public VgoProjectSettings(@NotNull Project project) {
    myState = new VgoProjectSettingsState();
    myProject = project;
  }

  @NotNull
  public static VgoProjectSettings getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, VgoProjectSettings.class);
  }

  public void setIntegrationEnabled(boolean enabled) {
    if (myState.integrationEnabled != enabled) {
      GoLibrariesUtil.updateLibraries(myProject,
                                      () -> myState.integrationEnabled = enabled,
                                      () -> myProject.getMessageBus().syncPublisher(VGO_INTEGRATION_TOPIC).changed());
    }
  }

  public boolean isIntegrationEnabled() {
    return myState.integrationEnabled;
  }

  public void setAutoVendoringMode(boolean enabled) {
    if (myState.autoVendoringMode != enabled) {
      GoLibrariesUtil.updateLibraries(myProject,
                                      () -> myState.autoVendoringMode = enabled,
                                      () -> myProject.getMessageBus().syncPublisher(VGO_INTEGRATION_TOPIC).changed());
    }
  }

  public boolean isAutoVendoringMode() {
    return myState.autoVendoringMode;
  }

  public void setExecutablePath(@NotNull String vgoExecutablePath) {
    if (!vgoExecutablePath.equals(myState.executablePath)) {
      GoLibrariesUtil.updateLibraries(myProject,
                                      () -> myState.executablePath = vgoExecutablePath,
                                      () -> myProject.getMessageBus().syncPublisher(VGO_INTEGRATION_TOPIC).changed());
    }
  }

  @NotNull
  public String getExecutablePath() {
    return myState.executablePath;
  }
  
  /**
   * The map is copied before it is stored, so later changes to the caller's map do not reach the
   * saved state. An equal map triggers no library update and no notification.
   */
  public void setEnvironment(@NotNull Map<String, String> environment) {
    if (!environment.equals(myState.environment)) {
      Map<String, String> environmentCopy = new HashMap<>(environment);
      GoLibrariesUtil.updateLibraries(myProject,
                                      () -> myState.environment = environmentCopy,
                                      () -> myProject.getMessageBus().syncPublisher(VGO_INTEGRATION_TOPIC).changed());
    }
  }

  /**
   * Returns a read-only view, so callers must use setEnvironment to change variables.
   */
  @NotNull
  public Map<String, String> getEnvironment() {
    return ContainerUtil.unmodifiableOrEmptyMap(myState.environment);
  }

  @Nullable
  @Override
  public VgoProjectSettingsState getState() {
    return myState;
  }

  /**
   * After copying, a non-empty legacy proxy becomes the GOPROXY variable unless the environment
   * already has one. For example, proxy p with an empty environment gives a map holding only
   * GOPROXY mapped to p, while an existing GOPROXY value is kept.
   */
  @Override
  public void loadState(@NotNull VgoProjectSettingsState state) {
    XmlSerializerUtil.copyBean(state, myState);
    if (StringUtil.isNotEmpty(myState.proxy)) {
      myState.environment.putIfAbsent(VgoEnvironmentVariable.GOPROXY.getName(), myState.proxy);
    }
  }

  public interface IntegrationListener {
    void changed();
  }

  static class VgoProjectSettingsState {
    @Tag("integration-enabled") public boolean integrationEnabled;
    @Tag("auto-vendoring-mode") public boolean autoVendoringMode = true;
    @Deprecated @Tag("vendoring-mode") public boolean vendoringMode;
    @Tag("exec-path") public String executablePath = "";
    @Tag("environment") public Map<String, String> environment = new HashMap<>();
    @Deprecated @Tag("proxy") public String proxy = "";  // for compatibility
  }
}
