// Stand-in for the IntelliJ Platform class PluginManagerCore: reads every META-INF/plugin.xml on the class path and creates the classes it names.
package com.intellij.ide.plugins;

import com.intellij.openapi.project.Project;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PluginManagerCore {
  private static List<Element> ourRoots;

  private PluginManagerCore() {
  }

  /**
   * Parses each plugin.xml on its own on the first call and keeps the result for the life of the
   * JVM, whereas the platform also merges files pulled in through xi:include or through depends
   * config-file into a plugin's descriptor.
   */
  private static synchronized List<Element> getRoots() {
    if (ourRoots == null) {
      List<Element> roots = new ArrayList<>();
      try {
        Enumeration<URL> urls = PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml");
        while (urls.hasMoreElements()) {
          try (InputStream stream = urls.nextElement().openStream()) {
            roots.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement());
          }
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read plugin.xml", e);
      }
      ourRoots = roots;
    }
    return ourRoots;
  }

  @NotNull
  private static List<Element> children(@NotNull Element parent, @Nullable String name) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && (name == null || name.equals(node.getNodeName()))) result.add((Element)node);
    }
    return result;
  }

  @NotNull
  public static List<Element> getExtensionElements(@NotNull String qualifiedEpName) {
    List<Element> result = new ArrayList<>();
    for (Element root : getRoots()) {
      for (Element extensions : children(root, "extensions")) {
        String ns = extensions.getAttribute("defaultExtensionNs");
        for (Element element : children(extensions, null)) {
          if ((ns + "." + element.getNodeName()).equals(qualifiedEpName)) result.add(element);
        }
      }
    }
    return result;
  }

  @Nullable
  public static Element getExtensionPoint(@NotNull String qualifiedName) {
    for (Element root : getRoots()) {
      for (Element points : children(root, "extensionPoints")) {
        for (Element point : children(points, "extensionPoint")) {
          if (qualifiedName.equals(point.getAttribute("qualifiedName"))) return point;
        }
      }
    }
    return null;
  }

  @NotNull
  public static List<Element> getActionElements() {
    List<Element> result = new ArrayList<>();
    for (Element root : getRoots()) {
      for (Element actions : children(root, "actions")) {
        result.addAll(children(actions, "action"));
      }
    }
    return result;
  }

  @NotNull
  public static List<String> getProjectComponentClasses() {
    List<String> result = new ArrayList<>();
    for (Element root : getRoots()) {
      for (Element components : children(root, "project-components")) {
        for (Element component : children(components, "component")) {
          for (Element implementation : children(component, "implementation-class")) {
            result.add(implementation.getTextContent().trim());
          }
        }
      }
    }
    return Collections.unmodifiableList(result);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public static <T> T newInstance(@NotNull String className, @Nullable Project project) {
    try {
      // Every class is loaded through this one class loader, whereas the platform gives each
      // plugin a class loader of its own.
      Class<?> aClass = Class.forName(className, true, PluginManagerCore.class.getClassLoader());
      return (T)newInstance(aClass, project);
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Cannot load " + className, e);
    }
  }

  @NotNull
  public static <T> T newInstance(@NotNull Class<T> aClass, @Nullable Project project) {
    try {
      if (project != null) {
        for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
          Class<?>[] types = constructor.getParameterTypes();
          if (types.length == 1 && types[0].isInstance(project)) {
            constructor.setAccessible(true);
            return aClass.cast(constructor.newInstance(project));
          }
        }
      }
      Constructor<T> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + aClass.getName(), e);
    }
  }
}
