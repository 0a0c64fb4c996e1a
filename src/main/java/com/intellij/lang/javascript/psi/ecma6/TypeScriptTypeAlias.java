package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a type alias node.
 */
public interface TypeScriptTypeAlias extends JSClass, TypeScriptCompileTimeType {
  /** The type after the {@code =}; null where the code is incomplete. */
  @Nullable JSTypeDeclaration getTypeDeclaration();

  /** The type after the {@code =}, read; null where the code is incomplete. */
  @Nullable JSType getParsedTypeDeclaration();
}
