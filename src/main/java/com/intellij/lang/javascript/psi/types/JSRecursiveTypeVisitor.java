package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Visits a type and, unless a subclass stops it, every type nested in it.
 */
public abstract class JSRecursiveTypeVisitor {
  /**
   * Whether the visitor guards against a type nested in itself: with checks, a type already being visited is not entered again.
   */
  public enum Checks {
    ENABLED, DISABLED
  }

  private final @Nullable Set<JSType> myVisiting;

  protected JSRecursiveTypeVisitor() {
    this(Checks.ENABLED);
  }

  protected JSRecursiveTypeVisitor(@NotNull Checks checks) {
    myVisiting = checks == Checks.ENABLED ? Collections.newSetFromMap(new IdentityHashMap<>()) : null;
  }

  public void visitJSType(@NotNull JSType type) {
    if (myVisiting == null) {
      type.acceptChildren(this);
      return;
    }
    if (!myVisiting.add(type)) return;
    try {
      type.acceptChildren(this);
    }
    finally {
      myVisiting.remove(type);
    }
  }

  public void visitJSTypeBaseImpl(@NotNull JSType type) {
    visitJSType(type);
  }
}
