package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a type parameter list node.
 */
public interface TypeScriptTypeParameterList extends JSElement {
  TypeScriptTypeParameter @NotNull [] getTypeParameters();
}
