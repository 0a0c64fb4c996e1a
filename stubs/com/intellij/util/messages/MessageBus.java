// Stand-in for the host platform's MessageBus: syncPublisher returns a proxy that calls every subscriber of the topic
// (those connected in code and the listeners declared in the descriptors), on this bus and its children.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import host.Listeners;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus implements Disposable {
  private final ComponentManager myOwner;
  private final @Nullable MessageBus myParent;
  private final List<MessageBus> myChildren = new CopyOnWriteArrayList<>();
  private final Map<Topic<?>, List<Object>> mySubscribers = new ConcurrentHashMap<>();
  private final Map<Topic<?>, Object> myPublishers = new ConcurrentHashMap<>();
  private volatile boolean myDisposed;

  public MessageBus(@NotNull ComponentManager owner, @Nullable MessageBus parent) {
    myOwner = owner;
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public @Nullable MessageBus getParent() {
    return myParent;
  }

  public @NotNull MessageBusConnection connect() {
    return new MessageBusConnection(this);
  }

  public @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable) {
    MessageBusConnection connection = new MessageBusConnection(this);
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  public @NotNull MessageBusConnection simpleConnect() {
    return connect();
  }

  public @NotNull MessageBusConnection connect(@NotNull CoroutineScope coroutineScope) {
    MessageBusConnection connection = new MessageBusConnection(this);
    Job job = JobKt.getJob(coroutineScope.getCoroutineContext());
    job.invokeOnCompletion(throwable -> {
      connection.disconnect();
      return kotlin.Unit.INSTANCE;
    });
    return connection;
  }

  <L> void addSubscriber(@NotNull Topic<L> topic, @NotNull Object handler) {
    mySubscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
  }

  void removeSubscriber(@NotNull Topic<?> topic, @NotNull Object handler) {
    List<Object> list = mySubscribers.get(topic);
    if (list != null) list.remove(handler);
  }

  /** The subscribers of [topic] on this bus: declared listeners first, then connections. */
  private @NotNull List<Object> subscribers(@NotNull Topic<?> topic) {
    List<Object> result = new ArrayList<>(Listeners.declared(myOwner instanceof Project ? (Project)myOwner : null, topic.getListenerClass()));
    List<Object> connected = mySubscribers.get(topic);
    if (connected != null) result.addAll(connected);
    return result;
  }

  private void collect(@NotNull Topic<?> topic, @NotNull List<Object> into, boolean withChildren) {
    if (myDisposed) return;
    into.addAll(subscribers(topic));
    if (withChildren) {
      for (MessageBus child : myChildren) child.collect(topic, into, topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_CHILDREN);
    }
  }

  @SuppressWarnings("unchecked")
  public @NotNull <L> L syncPublisher(@NotNull Topic<L> topic) {
    return (L)myPublishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(
      topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()}, (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args, topic);
        List<Object> handlers = new ArrayList<>();
        collect(topic, handlers, topic.getBroadcastDirection() != Topic.BroadcastDirection.NONE);
        if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_PARENT && myParent != null) myParent.collect(topic, handlers, false);
        Object result = null;
        for (Object handler : handlers) {
          try {
            method.setAccessible(true);
            result = method.invoke(handler, args);
          }
          catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw cause;
            if (cause instanceof Error) throw cause;
            throw new RuntimeException(cause);
          }
        }
        return result != null || !method.getReturnType().isPrimitive() ? result : defaultValue(method.getReturnType());
      }));
  }

  private static Object objectMethod(Object proxy, Method method, Object[] args, Topic<?> topic) {
    switch (method.getName()) {
      case "equals": return proxy == args[0];
      case "hashCode": return System.identityHashCode(proxy);
      default: return "publisher of " + topic;
    }
  }

  private static Object defaultValue(Class<?> type) {
    if (type == boolean.class) return false;
    if (type == void.class) return null;
    if (type == char.class) return '\0';
    if (type == long.class) return 0L;
    if (type == float.class) return 0f;
    if (type == double.class) return 0d;
    if (type == byte.class) return (byte)0;
    if (type == short.class) return (short)0;
    return 0;
  }

  public <L> @Nullable L syncAndPreloadPublisher(@NotNull Topic<L> topic) {
    return syncPublisher(topic);
  }

  public boolean hasUndeliveredEvents(@NotNull Topic<?> topic) {
    // This stub always answers false, because its publishers call subscribers at once and keep no
    // queue; the platform's bus reports events that are still waiting for delivery.
    return false;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    mySubscribers.clear();
    if (myParent != null) myParent.myChildren.remove(this);
    for (MessageBus child : myChildren) child.dispose();
  }
}
