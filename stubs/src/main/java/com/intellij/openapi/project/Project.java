// Stand-in for the IntelliJ Platform class Project: one opened directory with its services, components, extensions and message bus.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.impl.ServiceContainer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Project extends UserDataHolderBase implements Disposable {
  private final String myName;
  private final String myBasePath;
  private final MessageBus myMessageBus;
  private final ServiceContainer myContainer;
  private volatile boolean myDisposed;

  public Project(@NotNull String name, @Nullable String basePath) {
    myName = name;
    myBasePath = basePath;
    myMessageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());
    myContainer = new ServiceContainer(this);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public String getBasePath() {
    return myBasePath;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @NotNull
  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  public <T> T getService(@NotNull Class<T> serviceClass) {
    return myContainer.getService(serviceClass);
  }

  public <T> T getComponent(@NotNull Class<T> componentClass) {
    return myContainer.getComponent(componentClass);
  }

  @NotNull
  public ServiceContainer getContainer() {
    return myContainer;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myContainer.dispose();
    myMessageBus.dispose();
  }

  @Override
  public String toString() {
    return "Project '" + myName + "'";
  }
}
