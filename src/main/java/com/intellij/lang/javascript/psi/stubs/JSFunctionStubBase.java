package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;

/**
 * Stub of a function-like node (a function, a function expression, a signature, a function type).
 */
public interface JSFunctionStubBase<T extends PsiElement> extends JSStubElement<T> {
}
