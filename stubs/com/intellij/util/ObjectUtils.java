// Stand-in for the host platform's ObjectUtils: object helpers.
package com.intellij.util;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public static <T> @org.jetbrains.annotations.NotNull T notNull(@org.jetbrains.annotations.Nullable T value,
                                                                 @org.jetbrains.annotations.NotNull com.intellij.openapi.util.NotNullFactory<? extends T> defaultValue) {
    return value != null ? value : defaultValue.create();
  }

  public static <T, R> R doIfNotNull(T obj, @org.jetbrains.annotations.NotNull java.util.function.Function<? super T, ? extends R> function) {
    return obj == null ? null : function.apply(obj);
  }

  /** The first of the two that is not null, or null. */
  public static <T> T coalesce(@org.jetbrains.annotations.Nullable T first, @org.jetbrains.annotations.Nullable T second) {
    return first != null ? first : second;
  }

  /** The first argument that is not null, or null. */
  @SafeVarargs
  public static <T> T coalesce(T... values) {
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }

  public static <T> T chooseNotNull(T first, T second) {
    return first != null ? first : second;
  }
}
