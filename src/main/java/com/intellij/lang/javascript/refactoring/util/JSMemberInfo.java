package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.javascript.psi.JSFunction;

import org.jetbrains.annotations.Nullable;

/**
 * Names of class members as refactorings show them.
 */
public final class JSMemberInfo {
  private JSMemberInfo() {
  }

  /** The function's qualified name, with "get " or "set " before an accessor's; null where it has no name. */
  public static @Nullable String getFunctionName(JSFunction function) {
    String name = function.getQualifiedName();
    if (name == null) return null;
    if (function.isGetProperty()) return "get " + name;
    if (function.isSetProperty()) return "set " + name;
    return name;
  }
}
