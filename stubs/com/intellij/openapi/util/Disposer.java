// Stand-in for the host platform's Disposer: a tree of Disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.*;

/**
 * Registering under an already disposed parent disposes the child at once, and registering a child
 * again moves it to the new parent. Dispose marks an object disposed before anything else, so
 * repeat calls return at once. It then disposes the object's children, newest first, and calls the
 * object's own dispose last. The disposed set holds its entries weakly, while the parent and child
 * maps hold them strongly until they are disposed.
 */
public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
  private static final Set<Disposable> disposed = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() {
  }

  public static synchronized void register(@NotNull Disposable parent, @NotNull Disposable child) {
    if (parent == child) throw new IllegalArgumentException("cannot register to itself");
    if (disposed.contains(parent)) {
      dispose(child);
      return;
    }
    Disposable old = parents.put(child, parent);
    if (old != null) children.getOrDefault(old, new ArrayList<>()).remove(child);
    children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  public static boolean tryRegister(@NotNull Disposable parent, @NotNull Disposable child) {
    synchronized (Disposer.class) {
      if (disposed.contains(parent)) return false;
    }
    register(parent, child);
    return true;
  }

  public static @NotNull Disposable newDisposable() {
    return newCheckedDisposable();
  }

  public static @NotNull Disposable newDisposable(@NotNull String debugName) {
    return newCheckedDisposable(debugName);
  }

  public static @NotNull Disposable newDisposable(@NotNull Disposable parent) {
    Disposable d = newDisposable();
    register(parent, d);
    return d;
  }

  public static @NotNull Disposable newDisposable(@NotNull Disposable parent, @NotNull String debugName) {
    Disposable d = newDisposable(debugName);
    register(parent, d);
    return d;
  }

  public static @NotNull CheckedDisposable newCheckedDisposable() {
    return newCheckedDisposable("newDisposable");
  }

  public static @NotNull CheckedDisposable newCheckedDisposable(@NotNull Disposable parent) {
    CheckedDisposable d = newCheckedDisposable();
    register(parent, d);
    return d;
  }

  public static @NotNull CheckedDisposable newCheckedDisposable(@NotNull String debugName) {
    return new CheckedDisposable() {
      @Override
      public boolean isDisposed() {
        return Disposer.isDisposed(this);
      }

      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  public static synchronized boolean isDisposed(@NotNull Disposable disposable) {
    return disposed.contains(disposable);
  }

  public static void dispose(@NotNull Disposable disposable) {
    List<Disposable> kids;
    synchronized (Disposer.class) {
      if (disposed.contains(disposable)) return;
      if (disposable instanceof Disposable.Parent) ((Disposable.Parent)disposable).beforeTreeDispose();
      disposed.add(disposable);
      kids = children.remove(disposable);
      Disposable parent = parents.remove(disposable);
      if (parent != null && children.containsKey(parent)) children.get(parent).remove(disposable);
    }
    if (kids != null) {
      for (int i = kids.size() - 1; i >= 0; i--) dispose(kids.get(i));
    }
    disposable.dispose();
  }

  /** Disposes the disposable and its children; processUnregistered makes no difference here. */
  public static void dispose(@NotNull Disposable disposable, boolean processUnregistered) {
    dispose(disposable);
  }

  public static synchronized Disposable findRegisteredObject(@NotNull Disposable parent, @NotNull Disposable object) {
    List<Disposable> kids = children.get(parent);
    return kids != null && kids.contains(object) ? object : null;
  }
}
