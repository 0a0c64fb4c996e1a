package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the element types of function-like nodes, whose stubs are function stubs.
 */
public abstract class JSFunctionElementTypeBase<StubT extends JSFunctionStubBase<PsiT>, PsiT extends PsiElement>
  extends JSStubElementType<StubT, PsiT> {
  public JSFunctionElementTypeBase(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
