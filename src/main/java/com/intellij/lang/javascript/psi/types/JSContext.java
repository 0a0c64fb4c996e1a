package com.intellij.lang.javascript.psi.types;

/**
 * Where a member lives: on the class or constructor itself (static), on its instances, or not known.
 */
public enum JSContext {
  STATIC, INSTANCE, UNKNOWN
}
