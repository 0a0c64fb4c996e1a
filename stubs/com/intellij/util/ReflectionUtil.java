// Stand-in for the host platform's ReflectionUtil: reflection helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReflectionUtil {
  private ReflectionUtil() {
  }

  /** The fields declared by the class and all its superclasses. */
  public static @NotNull List<Field> collectFields(@NotNull Class<?> clazz) {
    List<Field> result = new ArrayList<>();
    for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
      Collections.addAll(result, c.getDeclaredFields());
    }
    return result;
  }
}
