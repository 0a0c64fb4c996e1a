/*
 * PSI node for an array destructuring pattern, built either from its tree node or from a stub of
 * the DESTRUCTURING_ARRAY type. Both constructors hand off to the stub element base and add no
 * behaviour of their own.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringArrayStubImpl;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an array destructuring pattern: [a, , b = 1, ...rest].
 */
public class JSDestructuringArrayImpl extends JSStubElementImpl<JSDestructuringArrayStubImpl> implements JSDestructuringArray {
  public JSDestructuringArrayImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSDestructuringArrayImpl(@NotNull JSDestructuringArrayStubImpl stub) {
    super(stub, JSStubElementTypes.DESTRUCTURING_ARRAY);
  }
}
