package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a attribute list node.
 */
public interface JSAttributeList extends JSElement {
  /** The access level of a declaration. */
  enum AccessType {
    PACKAGE_LOCAL, PUBLIC, PROTECTED, PRIVATE
  }
  /** The access levels a TypeScript member may have. */
  List<AccessType> TYPESCRIPT_ACCESS_TYPE_LIST = List.of(AccessType.PRIVATE, AccessType.PROTECTED, AccessType.PUBLIC);

  /** The modifiers a declaration may have besides its access level. */
  enum ModifierType {
    STATIC, FINAL, DYNAMIC, OVERRIDE, ABSTRACT, DECLARE
  }

  boolean hasModifier(@NotNull ModifierType modifier);

  /** The access level written in the list; a list without an access keyword is public. */
  @NotNull AccessType getAccessType();
}
