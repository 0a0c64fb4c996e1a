package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The base of the function PSI classes (declarations, methods and function expressions).
 */
public abstract class JSFunctionBaseImpl<T extends JSStubElement<? extends JSFunction>> extends JSStubElementImpl<T> implements JSFunction {
  public JSFunctionBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSFunctionBaseImpl(@NotNull T stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
