// Stand-in for the host platform's ArrayUtil: array helpers.
package com.intellij.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ArrayUtil {
  public static final Object[] EMPTY_OBJECT_ARRAY = ArrayUtilRt.EMPTY_OBJECT_ARRAY;
  public static final String[] EMPTY_STRING_ARRAY = ArrayUtilRt.EMPTY_STRING_ARRAY;

  private ArrayUtil() {
  }

  public static String @org.jetbrains.annotations.NotNull [] toStringArray(@org.jetbrains.annotations.Nullable Collection<String> collection) {
    return collection == null || collection.isEmpty() ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }

  public static Object[] toObjectArray(Collection<?> collection) {
    return collection.toArray(new Object[0]);
  }

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> int indexOf(T[] array, T element) {
    for (int i = 0; i < array.length; i++) {
      if (Objects.equals(array[i], element)) return i;
    }
    return -1;
  }

  public static <T> T @NotNull [] copyOf(T @NotNull [] array) {
    return array.clone();
  }

  /** A copy of [array] with [element] added at the end. */
  public static <T> T[] append(T[] array, T element) {
    T[] result = Arrays.copyOf(array, array.length + 1);
    result[array.length] = element;
    return result;
  }

  /** A copy of [src] of the component type with [element] added at the end. */
  public static <T> T[] append(T[] src, T element, Class<T> componentType) {
    @SuppressWarnings("unchecked") T[] result = (T[])java.lang.reflect.Array.newInstance(componentType, src.length + 1);
    System.arraycopy(src, 0, result, 0, src.length);
    result[src.length] = element;
    return result;
  }

  public static <T> T[] prepend(T element, T[] array) {
    T[] result = Arrays.copyOf(array, array.length + 1);
    System.arraycopy(array, 0, result, 1, array.length);
    result[0] = element;
    return result;
  }

  /**
   * This always returns a new array, whereas the platform's version returns one argument itself
   * when the other is empty.
   */
  public static <T> T[] mergeArrays(T[] a1, T[] a2) {
    T[] result = Arrays.copyOf(a1, a1.length + a2.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  @SafeVarargs
  public static <T> boolean contains(T o, T... objects) {
    return indexOf(objects, o) >= 0;
  }
}
