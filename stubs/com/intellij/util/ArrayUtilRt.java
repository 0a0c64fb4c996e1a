// Stand-in for the host platform's ArrayUtilRt: array constants and helpers.
package com.intellij.util;

public final class ArrayUtilRt {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final int[] EMPTY_INT_ARRAY = new int[0];

  private ArrayUtilRt() {
  }

  public static String @org.jetbrains.annotations.NotNull [] toStringArray(@org.jetbrains.annotations.NotNull java.util.Collection<String> collection) {
    return collection.toArray(EMPTY_STRING_ARRAY);
  }
}
