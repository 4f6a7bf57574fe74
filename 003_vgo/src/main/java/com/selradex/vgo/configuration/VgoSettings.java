/*
 * Keeps application-wide histories, saved in vgo.xml, of vgo executable paths and of values
 * entered for known environment variables. Both histories are ordered most recent first and hold
 * each value at most once. The component serializes itself, returning this from getState and
 * copying saved fields back in loadState.
 */
package com.selradex.vgo.configuration;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "vgo",
  storages = @Storage("vgo.xml")
)
public class VgoSettings implements PersistentStateComponent<VgoSettings> {
  @Tag("exec-paths") private final LinkedList<String> myExecutablePaths = new LinkedList<>();
  @Tag("environment") private final Map<String, List<String>> myEnvironmentVars = new HashMap<>();
  @Deprecated @Tag("proxies") private final LinkedList<String> myProxies = new LinkedList<>();  // for compatibility

  @NotNull
  public static VgoSettings getInstance() {
    return ServiceManager.getService(VgoSettings.class);
  }

  /**
   * Moving an existing entry to the front keeps the list free of duplicates: with [a, b], adding b
   * gives [b, a]. Empty paths are ignored.
   */
  public void addExecutablePath(@NotNull String vgoExecutablePath) {
    if (vgoExecutablePath.isEmpty()) return;
    myExecutablePaths.remove(vgoExecutablePath);
    myExecutablePaths.addFirst(vgoExecutablePath);
  }

  @NotNull
  public List<String> getExecutablePaths() {
    return ContainerUtil.unmodifiableOrEmptyList(myExecutablePaths);
  }

  /**
   * Only variables known to VgoEnvironmentVariable are recorded, and null or empty values are
   * skipped. Each recorded value moves to the front of that variable's history.
   */
  public void addEnvironmentVars(@NotNull Map<String, String> environment) {
    for (VgoEnvironmentVariable variable: VgoEnvironmentVariable.getKnownVariables(null).values()) {
      String value = environment.get(variable.getName());
      if (StringUtil.isNotEmpty(value)) {
        List<String> storedValues = ContainerUtil.getOrCreate(myEnvironmentVars, variable.getName(), LinkedList::new);
        storedValues.remove(value);
        storedValues.add(0, value);
      }
    }
  }

  @NotNull
  public List<String> getEnvironmentVariableValues(@NotNull String variableName) {
    return ContainerUtil.unmodifiableOrEmptyList(myEnvironmentVars.getOrDefault(variableName, Collections.emptyList()));
  }

  @Nullable
  @Override
  public VgoSettings getState() {
    return this;
  }

  /**
   * A saved legacy proxy list becomes the GOPROXY history only when no GOPROXY history was saved,
   * so newer data is not overwritten.
   */
  @Override
  public void loadState(@NotNull VgoSettings state) {
    XmlSerializerUtil.copyBean(state, this);
    if (!myProxies.isEmpty() && !myEnvironmentVars.containsKey(VgoEnvironmentVariable.GOPROXY.getName())) {
      myEnvironmentVars.put(VgoEnvironmentVariable.GOPROXY.getName(), new LinkedList<>(myProxies));
    }
  }
}
