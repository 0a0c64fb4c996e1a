package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.NotNull;

/**
 * The type arguments of a generic reference or call: <A, B>.
 */
public interface TypeScriptTypeArgumentList extends JSElement {
  JSTypeDeclaration @NotNull [] getTypeArguments();
}
