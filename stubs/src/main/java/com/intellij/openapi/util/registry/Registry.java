// Stand-in for the IntelliJ Platform class Registry: values of registry keys from system properties, else from plugin.xml defaults.
package com.intellij.openapi.util.registry;

import com.intellij.ide.plugins.PluginManagerCore;

import java.util.MissingResourceException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

/**
 * Reads only system properties and plugin.xml defaults; unlike the platform's Registry, it holds
 * no values set at runtime.
 */
public final class Registry {
  private Registry() {
  }

  @NotNull
  private static String getValue(@NotNull String key) {
    String value = System.getProperty(key);
    if (value != null) return value;
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.registryKey")) {
      if (key.equals(element.getAttribute("key"))) return element.getAttribute("defaultValue");
    }
    throw new MissingResourceException("Registry key " + key + " is not defined", Registry.class.getName(), key);
  }

  public static boolean is(@NotNull String key) {
    return Boolean.parseBoolean(getValue(key));
  }

  public static int intValue(@NotNull String key) {
    return Integer.parseInt(getValue(key).trim());
  }
}
