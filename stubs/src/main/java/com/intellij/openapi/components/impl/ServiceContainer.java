// Stand-in for the IntelliJ Platform class ServiceContainer: the services, components and extensions of the application or of one project.
package com.intellij.openapi.components.impl;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

public final class ServiceContainer {
  private final @Nullable Project myProject;
  private final Map<Class<?>, Object> myServices = new LinkedHashMap<>();
  private final List<Object> myComponents = new ArrayList<>();
  private final Map<String, List<?>> myExtensions = new LinkedHashMap<>();

  public ServiceContainer(@Nullable Project project) {
    myProject = project;
  }

  @Nullable
  public synchronized <T> T getService(@NotNull Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      String implementation = findImplementation(serviceClass);
      if (implementation == null) return null;
      service = PluginManagerCore.newInstance(implementation, myProject);
      myServices.put(serviceClass, service);
      if (service instanceof PersistentStateComponent) StateStore.load((PersistentStateComponent<?>)service, myProject);
      if (service instanceof Disposable && myProject != null) Disposer.register(myProject, (Disposable)service);
    }
    return serviceClass.cast(service);
  }

  @Nullable
  private String findImplementation(@NotNull Class<?> serviceClass) {
    String ep = myProject != null ? "com.intellij.projectService" : "com.intellij.applicationService";
    for (Element element : PluginManagerCore.getExtensionElements(ep)) {
      String implementation = element.getAttribute("serviceImplementation");
      String serviceInterface = element.getAttribute("serviceInterface");
      if (serviceClass.getName().equals(serviceInterface.isEmpty() ? implementation : serviceInterface)) return implementation;
    }
    return serviceClass.isAnnotationPresent(Service.class) ? serviceClass.getName() : null;
  }

  public synchronized void addComponent(@NotNull Object component) {
    myComponents.add(component);
    if (component instanceof PersistentStateComponent) StateStore.load((PersistentStateComponent<?>)component, myProject);
  }

  @NotNull
  public synchronized List<Object> getComponents() {
    return new ArrayList<>(myComponents);
  }

  @Nullable
  public <T> T getComponent(@NotNull Class<T> componentClass) {
    synchronized (this) {
      for (Object component : myComponents) {
        if (componentClass.isInstance(component)) return componentClass.cast(component);
      }
    }
    return getService(componentClass);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public synchronized <T> List<T> getExtensions(@NotNull String epName) {
    List<?> extensions = myExtensions.get(epName);
    if (extensions == null) {
      List<Object> created = new ArrayList<>();
      for (Element element : PluginManagerCore.getExtensionElements(epName)) {
        // The platform builds an extension from its bean class and attributes; here an element
        // only yields an instance of the first non-empty attribute among implementation,
        // implementationClass, instance and builderClass, and an element with none of them is
        // skipped.
        String className = element.getAttribute("implementation");
        if (className.isEmpty()) className = element.getAttribute("implementationClass");
        if (className.isEmpty()) className = element.getAttribute("instance");
        if (className.isEmpty()) className = element.getAttribute("builderClass");
        if (!className.isEmpty()) created.add(PluginManagerCore.newInstance(className, myProject));
      }
      extensions = Collections.unmodifiableList(created);
      myExtensions.put(epName, extensions);
    }
    return (List<T>)extensions;
  }

  public void save() {
    List<Object> all = new ArrayList<>();
    synchronized (this) {
      all.addAll(myComponents);
      all.addAll(myServices.values());
    }
    for (Object o : all) {
      if (o instanceof PersistentStateComponent) StateStore.save((PersistentStateComponent<?>)o, myProject);
    }
  }

  public void dispose() {
    List<Object> services;
    synchronized (this) {
      services = new ArrayList<>(myServices.values());
      myServices.clear();
      myComponents.clear();
      myExtensions.clear();
    }
    if (myProject == null) {
      for (Object service : services) {
        if (service instanceof Disposable) Disposer.dispose((Disposable)service);
      }
    }
  }
}
