package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a object type node.
 */
public interface TypeScriptObjectType extends TypeScriptType {
  /** The members between the braces: properties, methods, call and index signatures. */
  TypeScriptTypeMember @NotNull [] getTypeMembers();
}
