// Stand-in for the IntelliJ Platform class ComponentManager: what the application and a project share, their services, components and message bus.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.impl.ServiceContainer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a message bus chained to the parent's bus and a service container, which is bound to this
 * instance when it is a Project; unlike the platform's ComponentManager interface, this is an
 * abstract class.
 */
public abstract class ComponentManager extends UserDataHolderBase implements Disposable {
  private final MessageBus myMessageBus;
  private final ServiceContainer myContainer;
  private volatile boolean myDisposed;

  protected ComponentManager(@Nullable MessageBus parentBus) {
    myMessageBus = new MessageBus(parentBus);
    myContainer = new ServiceContainer(this instanceof Project ? (Project)this : null);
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
}
