/*
 * Defines the element type for Flow function signatures. Its PSI type parameter is the concrete
 * FlowJSFunctionSignatureImpl rather than an interface, so createStub receives that class
 * directly. Stubs are exposed only as the generic JSFunctionStubBase, whether built from PSI or
 * read back from a stream.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSFunctionSignatureImpl;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.stubs.impl.FlowJSFunctionSignatureStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSFunctionSignatureElementType extends JSFunctionElementTypeBase<JSFunctionStubBase<FlowJSFunctionSignatureImpl>, FlowJSFunctionSignatureImpl> {

  public FlowJSFunctionSignatureElementType() {
    // The name is fixed here, unlike the function element types, which take theirs from the
    // caller.
    super("FLOW_FUNCTION_SIGNATURE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSFunctionSignatureImpl(node);
  }

  @Override
  public @NotNull JSFunctionStubBase<FlowJSFunctionSignatureImpl> createStub(@NotNull FlowJSFunctionSignatureImpl psi, StubElement parentStub) {
    // The concrete FlowJSFunctionSignatureStubImpl is returned under the generic
    // JSFunctionStubBase type.
    return new FlowJSFunctionSignatureStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull JSFunctionStubBase<FlowJSFunctionSignatureImpl> deserialize(@NotNull StubInputStream dataStream,
                                                                             StubElement parentStub) throws IOException {
    // The stub reads its own fields from dataStream, and an IOException from that read propagates.
    return new FlowJSFunctionSignatureStubImpl(dataStream, parentStub, this);
  }
}
