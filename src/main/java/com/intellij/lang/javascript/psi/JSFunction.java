package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function: declaration, expression, method or accessor.
 */
public interface JSFunction extends JSFunctionItem, JSAttributeListOwner, JSExecutionScope {
  /** What the function is: plain, a property getter or setter, or a class constructor. */
  enum FunctionKind {
    SIMPLE, GETTER, SETTER, CONSTRUCTOR
  }

  @NotNull FunctionKind getKind();

  /** True for a class constructor. */
  default boolean isConstructor() {
    return getKind() == FunctionKind.CONSTRUCTOR;
  }

  @Override
  JSParameterListElement @NotNull [] getParameters();

  @Nullable JSParameterList getParameterList();

  /** The parameters as variables ({@link #getParameters()} as PSI). */
  JSParameter @NotNull [] getParameterVariables();
}
