package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;

/**
 * Where a type's members are looked up: on the class or constructor itself (static), on its instances,
 * on its prototype object, or not known.
 */
public enum JSTypeContext {
  STATIC, INSTANCE, PROTOTYPE, UNKNOWN;

  public @NotNull JSContext toJSContext() {
    return switch (this) {
      case STATIC -> JSContext.STATIC;
      case INSTANCE, PROTOTYPE -> JSContext.INSTANCE;
      case UNKNOWN -> JSContext.UNKNOWN;
    };
  }

  public static @NotNull JSTypeContext fromJSContext(@NotNull JSContext context) {
    return switch (context) {
      case STATIC -> STATIC;
      case INSTANCE -> INSTANCE;
      case UNKNOWN -> UNKNOWN;
    };
  }
}
