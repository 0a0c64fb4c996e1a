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

  /** How the implicit declaration ranks: a minor one gives way to an explicit declaration of the same name. */
  enum Property {
    MinorImportance
  }

  @NotNull Type getType();

  /** Whether the namespace the element has (none for a global) is the one its declaration names; the implicit elements here infer none. */
  default boolean isNamespaceExplicitlyDeclared() {
    return true;
  }
}
