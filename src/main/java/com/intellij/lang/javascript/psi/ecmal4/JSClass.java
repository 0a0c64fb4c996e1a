package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a class node.
 */
public interface JSClass extends JSElement {
  /** The function of the given name and kind (a method, a getter, a setter, the constructor) in the class; null where there is none. */
  @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind);

  /** The class's name qualified by the namespace it is declared in; a class of a module is named by its plain name. */
  default @Nullable String getQualifiedName() {
    return this instanceof PsiNamedElement ? ((PsiNamedElement)this).getName() : null;
  }
}
