// Stand-in for the host platform's XmlSerializerUtil: copies the state of settings beans.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() {
  }

  /**
   * Copies the public non-static fields from one bean to another of the same class.
   */
  public static <T> void copyBean(T from, T to) {
    for (Field field : from.getClass().getFields()) {
      if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
      try {
        field.set(to, field.get(from));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * A new bean of the same class with the same public field values.
   */
  @SuppressWarnings("unchecked")
  public static <T> T createCopy(T from) {
    try {
      java.lang.reflect.Constructor<?> constructor = from.getClass().getDeclaredConstructor();
      constructor.setAccessible(true);
      T copy = (T)constructor.newInstance();
      copyBean(from, copy);
      return copy;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
