package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * Visits a type and, unless a subclass stops it, every type nested in it.
 */
public abstract class JSRecursiveTypeVisitor {
  public void visitJSType(@NotNull JSType type) {
    type.acceptChildren(this);
  }

  public void visitJSTypeBaseImpl(@NotNull JSType type) {
    visitJSType(type);
  }
}
