package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a class node.
 */
public interface JSClass extends JSElement {
  /** The function of the given name and kind (a method, a getter, a setter, the constructor) in the class; null where there is none. */
  @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind);
}
