package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a attribute list node.
 */
public interface JSAttributeList extends JSElement {
  /** The access level of a declaration. */
  enum AccessType {
    PACKAGE_LOCAL, PUBLIC, PROTECTED, PRIVATE
  }

  /** The modifiers a declaration may have besides its access level. */
  enum ModifierType {
    STATIC, FINAL, DYNAMIC, OVERRIDE, ABSTRACT, DECLARE
  }

  boolean hasModifier(@NotNull ModifierType modifier);

  /** The access level written in the list; a list without an access keyword is public. */
  @NotNull AccessType getAccessType();
}
