package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element that may be given type arguments: a generic call, a new expression, a type reference.
 */
public interface TypeScriptTypeArgumentsListOwner extends JSElement {
  /** The written type arguments ({@code <A, B>}); null where there are none. */
  @Nullable
  TypeScriptTypeArgumentList getTypeArgumentList();
}
