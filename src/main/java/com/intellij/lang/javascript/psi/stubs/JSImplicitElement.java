package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration that no code element spells out (a name a framework or a doc comment declares), kept in the indexes.
 */
public interface JSImplicitElement extends JSPsiElementBase {
  /** What the implicit declaration stands for. */
  enum Type {
    Class, Interface, Function, Method, Variable, Property, Namespace, Tag
  }

  @NotNull Type getType();
}
