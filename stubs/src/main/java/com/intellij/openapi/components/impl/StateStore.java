// Stand-in for the IntelliJ Platform class StateStore: loads and saves PersistentStateComponent state as JSON files.
package com.intellij.openapi.components.impl;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StateStore {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  private StateStore() {
  }

  @NotNull
  public static Path getConfigDir() {
    String path = System.getProperty("idea.config.path");
    return path != null ? Paths.get(path) : Paths.get(System.getProperty("user.home"), ".config", "vgo-host");
  }

  @Nullable
  private static Path getFile(@NotNull PersistentStateComponent<?> component, @Nullable Project project) {
    State state = component.getClass().getAnnotation(State.class);
    if (state == null) return null;
    // The file takes the State name plus .json and ignores storages, whereas the platform
    // serializes state as XML into the file its Storage names.
    String fileName = state.name() + ".json";
    if (project == null) return getConfigDir().resolve("options").resolve(fileName);
    String basePath = project.getBasePath();
    return basePath == null ? null : Paths.get(basePath, ".idea", fileName);
  }

  @NotNull
  private static Class<?> getStateClass(@NotNull Class<?> aClass) {
    for (Class<?> c = aClass; c != null; c = c.getSuperclass()) {
      for (Type type : c.getGenericInterfaces()) {
        if (type instanceof ParameterizedType && ((ParameterizedType)type).getRawType() == PersistentStateComponent.class) {
          Type argument = ((ParameterizedType)type).getActualTypeArguments()[0];
          if (argument instanceof Class) return (Class<?>)argument;
        }
      }
    }
    throw new IllegalStateException("No state type for " + aClass.getName());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void load(@NotNull PersistentStateComponent<?> component, @Nullable Project project) {
    Path file = getFile(component, project);
    if (file == null || !Files.isRegularFile(file)) return;
    try {
      Object state = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), getStateClass(component.getClass()));
      if (state != null) ((PersistentStateComponent)component).loadState(state);
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read " + file, e);
    }
  }

  public static void save(@NotNull PersistentStateComponent<?> component, @Nullable Project project) {
    Path file = getFile(component, project);
    Object state = component.getState();
    if (file == null || state == null) return;
    try {
      Files.createDirectories(file.getParent());
      Files.writeString(file, GSON.toJson(state), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot write " + file, e);
    }
  }
}
