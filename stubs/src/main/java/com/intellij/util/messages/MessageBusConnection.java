// Stand-in for the IntelliJ Platform class MessageBusConnection: the subscriptions of one subscriber, ended by disconnect or dispose.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  private final Map<Topic<?>, List<Object>> myHandlers = new ConcurrentHashMap<>();

  MessageBusConnection(@NotNull MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
    myHandlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
  }

  @NotNull
  List<Object> getHandlers(@NotNull Topic<?> topic) {
    List<Object> handlers = myHandlers.get(topic);
    return handlers == null ? List.of() : new ArrayList<>(handlers);
  }

  public void disconnect() {
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
    myHandlers.clear();
    myBus.remove(this);
  }
}
