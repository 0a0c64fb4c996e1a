// Stand-in for the host platform's EventDispatcher: a list of listeners and a multicaster that calls each of them.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher<T extends EventListener> {
  private final List<T> myListeners = new CopyOnWriteArrayList<>();
  private final T myMulticaster;

  private EventDispatcher(@NotNull Class<T> listenerClass) {
    myMulticaster = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return switch (method.getName()) {
          case "equals" -> proxy == args[0];
          case "hashCode" -> System.identityHashCode(proxy);
          default -> "Multicaster of " + listenerClass.getName();
        };
      }
      // Unlike the platform dispatcher, which logs an exception from one listener and goes on to
      // the next, here that exception ends the loop, so later listeners are not called and the
      // caller gets it.
      for (T listener : myListeners) {
        method.invoke(listener, args);
      }
      return null;
    }));
  }

  public static <T extends EventListener> @NotNull EventDispatcher<T> create(@NotNull Class<T> listenerClass) {
    return new EventDispatcher<>(listenerClass);
  }

  public @NotNull T getMulticaster() {
    return myMulticaster;
  }

  public void addListener(@NotNull T listener) {
    myListeners.add(listener);
  }

  /**
   * The listener is removed when the parent is disposed.
   */
  public void addListener(@NotNull T listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    addListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeListener(listener));
  }

  public void removeListener(@NotNull T listener) {
    myListeners.remove(listener);
  }

  public @NotNull List<T> getListeners() {
    return myListeners;
  }
}
