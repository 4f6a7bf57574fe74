// Stand-in for the IntelliJ Platform class MessageBus: delivers messages of a topic to the connections of this bus and of its child buses.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessageBus {
  private final @Nullable MessageBus myParent;
  private final List<MessageBus> myChildren = new CopyOnWriteArrayList<>();
  private final List<MessageBusConnection> myConnections = new CopyOnWriteArrayList<>();

  public MessageBus(@Nullable MessageBus parent) {
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  @NotNull
  public MessageBusConnection connect() {
    MessageBusConnection connection = new MessageBusConnection(this);
    myConnections.add(connection);
    return connection;
  }

  @NotNull
  public MessageBusConnection connect(@NotNull Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  void remove(@NotNull MessageBusConnection connection) {
    myConnections.remove(connection);
  }

  @NotNull
  public <L> L syncPublisher(@NotNull Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (p, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        switch (method.getName()) {
          case "equals": return p == args[0];
          case "hashCode": return System.identityHashCode(p);
          default: return "Publisher of " + topic;
        }
      }
      List<Object> handlers = new ArrayList<>();
      collectHandlers(topic, handlers);
      for (Object handler : handlers) {
        invoke(method, handler, args);
      }
      return null;
    });
    return listenerClass.cast(proxy);
  }

  private static void invoke(@NotNull Method method, @NotNull Object handler, Object[] args) throws Throwable {
    try {
      method.setAccessible(true);
      method.invoke(handler, args);
    }
    catch (InvocationTargetException e) {
      // A throwing handler ends this publish call: its cause is rethrown and the remaining
      // handlers are skipped, whereas the platform's bus logs the failure and still delivers to
      // the others.
      throw e.getCause();
    }
  }

  private void collectHandlers(@NotNull Topic<?> topic, @NotNull List<Object> handlers) {
    for (MessageBusConnection connection : myConnections) {
      handlers.addAll(connection.getHandlers(topic));
    }
    for (MessageBus child : myChildren) {
      child.collectHandlers(topic, handlers);
    }
  }

  public void dispose() {
    myConnections.clear();
    myChildren.clear();
    if (myParent != null) myParent.myChildren.remove(this);
  }
}
