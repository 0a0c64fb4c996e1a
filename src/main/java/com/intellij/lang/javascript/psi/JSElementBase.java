package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.types.JSNamespaceImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration that may stand for a class or an interface (a class, or a function that its documentation
 * comment marks as one).
 */
public interface JSElementBase extends JSPsiElementBase {
  /** What a declaration is declared as: a plain declaration, a class or an interface. */
  enum ClassOrInterface {
    NONE, CLASS, INTERFACE
  }

  @NotNull ClassOrInterface isClassOrInterface();

  /** The namespace the declaration belongs to (the qualifier of its name); the global one for a plain name. */
  default @NotNull JSNamespace getJSNamespace() {
    return new JSNamespaceImpl(getNamespace(), JSTypeSourceFactory.createTypeSource(this, true), JSTypeContext.fromJSContext(getJSContext()));
  }

  /** Whether the declaration is the one a module exports as its default ({@code export default function f}). */
  default boolean isExportedWithDefault() {
    return getParent() instanceof ES6ExportDefaultAssignment;
  }
}
