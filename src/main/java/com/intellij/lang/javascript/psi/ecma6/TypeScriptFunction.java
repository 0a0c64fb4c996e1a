package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TypeScript function or method, which may be one of several overload declarations (without a body) followed by the
 * implementation (with a body).
 */
public interface TypeScriptFunction extends JSFunction, TypeScriptTypeParameterListOwner {
  /**
   * Whether this is an overload declaration: a signature without a body, whether or not a declaration of the same name follows.
   */
  boolean isOverloadDeclaration();

  /**
   * Whether this is the implementation (with a body) that overload declarations before it belong to.
   */
  boolean isOverloadImplementation();

  /**
   * For an implementation, its overload declarations in order; empty otherwise.
   */
  @NotNull List<TypeScriptFunction> getOverloadDeclarations();

  /**
   * The next declaration of the same overload group: a later overload declaration or the implementation; null where none
   * follows.
   */
  @Nullable TypeScriptFunction getNextOverloadOrImplementation();
}
