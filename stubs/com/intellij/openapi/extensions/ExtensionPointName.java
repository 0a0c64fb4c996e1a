// Stand-in for the host platform's ExtensionPointName: the extensions registered under a name in the descriptors, created once.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The extensions come from the registry by name on each call. getExtensions ignores its area
 * argument, and addExtensionPointListener registers nothing, so those listeners are never called,
 * unlike the platform, which uses the area and calls the listeners as extensions come and go.
 */
public class ExtensionPointName<T> extends BaseExtensionPointName<T> {
  public ExtensionPointName(@NotNull String name) {
    super(name);
  }

  public static <T> @NotNull ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  @SuppressWarnings("unchecked")
  public @NotNull List<T> getExtensionList() {
    return (List<T>)Registry.extensionList(getName());
  }

  public @NotNull List<T> getExtensionList(@Nullable AreaInstance areaInstance) {
    return (List<T>)Registry.extensionList(getName(), areaInstance);
  }

  public @NotNull List<T> getExtensionsIfPointIsRegistered() {
    return getExtensionList();
  }

  public @NotNull List<T> getExtensionsIfPointIsRegistered(@Nullable AreaInstance areaInstance) {
    return getExtensionList(areaInstance);
  }

  /**
   * The element type is found by reflection: first the declared interface, then the type argument
   * of the static field holding this name, then the narrowest type the extensions share.
   */
  @SuppressWarnings("unchecked")
  public T @NotNull [] getExtensions() {
    List<T> list = getExtensionList();
    Class<?> type = declaredType();
    if (type == null) type = fieldType();
    if (type == null) type = commonType(list);
    return list.toArray((T[])Array.newInstance(type, 0));
  }

  /** The class whose initializer made this name: the type argument of its field holding it gives the element type. */
  private final Class<?> myCreator = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
    .walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
      .filter(c -> c != ExtensionPointName.class && c != BaseExtensionPointName.class).findFirst().orElse(null));

  private @Nullable Class<?> fieldType() {
    if (myCreator == null) return null;
    for (java.lang.reflect.Field field : myCreator.getDeclaredFields()) {
      if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType() != ExtensionPointName.class) continue;
      try {
        field.setAccessible(true);
        if (field.get(null) != this || !(field.getGenericType() instanceof java.lang.reflect.ParameterizedType)) continue;
        java.lang.reflect.Type argument = ((java.lang.reflect.ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
        if (argument instanceof java.lang.reflect.ParameterizedType) argument = ((java.lang.reflect.ParameterizedType)argument).getRawType();
        if (argument instanceof Class) return (Class<?>)argument;
      }
      catch (ReflectiveOperationException | RuntimeException ignored) {
      }
    }
    return null;
  }

  /**
   * The interface the descriptors declare for this extension point, so that an empty array has the element type callers expect.
   */
  private @Nullable Class<?> declaredType() {
    host.ExtensionPointDecl decl = Registry.INSTANCE.getExtensionPoints().get(getName());
    if (decl == null || decl.getInterfaceName() == null) return null;
    try {
      return Registry.INSTANCE.loadClass(decl.getInterfaceName());
    }
    catch (Throwable e) {
      return null;
    }
  }

  public T @NotNull [] getExtensions(@Nullable AreaInstance areaInstance) {
    return getExtensions();
  }

  public boolean hasAnyExtensions() {
    return !getExtensionList().isEmpty();
  }

  public void forEachExtensionSafe(@NotNull Consumer<? super T> consumer) {
    for (T extension : getExtensionList()) {
      try {
        consumer.accept(extension);
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(e);
      }
    }
  }

  /**
   * An exception from the predicate propagates, as one from the processor does in
   * computeSafeIfAny, while the platform's safe variants log it and go on to the next extension.
   */
  public @Nullable T findFirstSafe(@NotNull Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      if (predicate.test(extension)) return extension;
    }
    return null;
  }

  public <R> @Nullable R computeSafeIfAny(@NotNull Function<? super T, ? extends R> processor) {
    for (T extension : getExtensionList()) {
      R result = processor.apply(extension);
      if (result != null) return result;
    }
    return null;
  }

  public <V extends T> @Nullable V findExtension(@NotNull Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    return null;
  }

  public <V extends T> @NotNull V findExtensionOrFail(@NotNull Class<V> instanceOf) {
    V extension = findExtension(instanceOf);
    if (extension == null) throw new IllegalArgumentException("could not find extension " + instanceOf.getName() + " of " + getName());
    return extension;
  }

  public @NotNull kotlin.sequences.Sequence<T> getExtensionsAsSequence() {
    return kotlin.collections.CollectionsKt.asSequence(getExtensionList());
  }

  public @NotNull kotlin.sequences.Sequence<T> lazySequence() {
    return getExtensionsAsSequence();
  }

  public void addChangeListener(@NotNull Runnable listener, @Nullable Disposable parentDisposable) {
    Registry.addChangeListener(getName(), listener, parentDisposable);
  }

  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, @Nullable Disposable parentDisposable) {
  }

  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener) {
  }

  /** The most specific class or interface that all the extensions are instances of, for a typed array. */
  static @NotNull Class<?> commonType(@NotNull List<?> list) {
    if (list.isEmpty()) return Object.class;
    for (Class<?> c = list.get(0).getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      if (allInstances(c, list)) return c;
    }
    java.util.ArrayDeque<Class<?>> queue = new java.util.ArrayDeque<>();
    for (Class<?> c = list.get(0).getClass(); c != null; c = c.getSuperclass()) queue.addAll(List.of(c.getInterfaces()));
    while (!queue.isEmpty()) {
      Class<?> i = queue.poll();
      if (allInstances(i, list)) return i;
      queue.addAll(List.of(i.getInterfaces()));
    }
    return Object.class;
  }

  private static boolean allInstances(Class<?> c, List<?> list) {
    for (Object o : list) {
      if (!c.isInstance(o)) return false;
    }
    return true;
  }
}
