/*
 * Defines the element type for Flow function declarations on top of the shared JavaScript function
 * element type base. construct wraps a parsed node in FlowJSFunctionImpl. createStub captures that
 * PSI, and deserialize restores a stub from a stream. Both stub paths build
 * FlowJSFunctionStubImpl, so stubs made fresh and stubs read from storage have the same class.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.flow.FlowJSFunctionStubImpl;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSFunctionImpl;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunction;
import com.intellij.lang.javascript.psi.stubs.FlowJSFunctionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSFunctionElementType extends JSFunctionElementTypeBase<FlowJSFunctionStub, FlowJSFunction> {
  /**
   * The caller supplies debugName, so this class can be constructed under more than one name.
   */
  public FlowJSFunctionElementType(String debugName) {super(debugName);}

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSFunctionImpl(node);
  }

  @Override
  public @NotNull FlowJSFunctionStub createStub(@NotNull FlowJSFunction psi, StubElement parentStub) {
    return new FlowJSFunctionStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull FlowJSFunctionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub constructor reads from the stream, and a read failure surfaces as IOException.
    return new FlowJSFunctionStubImpl(dataStream, parentStub, this);
  }
}
