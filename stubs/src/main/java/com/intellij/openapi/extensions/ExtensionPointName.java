// Stand-in for the IntelliJ Platform class ExtensionPointName: the extensions registered in plugin.xml for one extension point.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.lang.reflect.Array;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

/**
 * The application or project container builds the list from plugin.xml on first use and caches it;
 * arrays are typed by the point's interface attribute, or as Object when the point is undeclared.
 */
public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static <T> ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public List<T> getExtensionList() {
    return ApplicationManager.getApplication().getContainer().getExtensions(myName);
  }

  @NotNull
  public T[] getExtensions() {
    return toArray(getExtensionList());
  }

  @NotNull
  public List<T> getExtensionList(@NotNull Project project) {
    return project.getContainer().getExtensions(myName);
  }

  @NotNull
  public T[] getExtensions(@NotNull Project project) {
    return toArray(getExtensionList(project));
  }

  @SuppressWarnings("unchecked")
  @NotNull
  private T[] toArray(@NotNull List<T> list) {
    Class<?> type = Object.class;
    Element point = PluginManagerCore.getExtensionPoint(myName);
    if (point != null) {
      try {
        type = Class.forName(point.getAttribute("interface"), false, ExtensionPointName.class.getClassLoader());
      }
      catch (ClassNotFoundException e) {
        throw new IllegalStateException("Cannot load the interface of " + myName, e);
      }
    }
    return list.toArray((T[])Array.newInstance(type, list.size()));
  }
}
