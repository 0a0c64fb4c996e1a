package com.intellij.lang.javascript.psi;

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
  @NotNull JSNamespace getJSNamespace();
}
