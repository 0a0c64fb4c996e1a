/*
 * Connects function declarations and methods to their PSI and stub classes. construct wraps a
 * parsed node in JSFunctionImpl. createStub builds a JSFunctionStubImpl from PSI, and deserialize
 * rebuilds one from a stub stream, each bound to this element type. shouldIndexSymbol then filters
 * which of those functions reach the symbol index.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.stubs.impl.JSFunctionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Element type for JavaScript function declarations and methods, stored as JSFunctionStubImpl.
 */
public final class JSFunctionElementType extends JSFunctionElementTypeBase<JSFunctionStubBase<JSFunction>, JSFunction> {
  public JSFunctionElementType(String debugName) {super(debugName);}

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new JSFunctionImpl<>(node);
  }

  @Override
  public @NotNull JSFunctionStubBase<JSFunction> createStub(@NotNull JSFunction psi, StubElement parentStub) {
    return new JSFunctionStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull JSFunctionStubBase<JSFunction> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSFunctionStubImpl(dataStream, parentStub, this);
  }

  /** A function declared inside another function is local: only the others go into the symbol index. */
  @Override
  public boolean shouldIndexSymbol(@NotNull JSFunction psi) {
    // The two-argument getParentOfType skips the element itself, so the function never counts as
    // its own parent. A top-level function or a class method outside any function finds none and
    // is indexed. A function inside another function, or a method of a class declared inside one,
    // finds the outer function and is not.
    return PsiTreeUtil.getParentOfType(psi, JSFunction.class) == null;
  }
}
