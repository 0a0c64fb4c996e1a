/*
 * Defines the element type for Flow maybe-type annotations on top of the TypeScript type element
 * base, so it shares that base's behavior. construct wraps nodes in FlowJSMaybeTypeImpl.
 * createStub and deserialize both yield FlowJSMaybeTypeStubImpl, from PSI or from a stored stream.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSMaybeTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.FlowJSMaybeType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.FlowJSMaybeTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSMaybeTypeElementType extends TypeScriptTypeElementType<JSStubElement<FlowJSMaybeType>, FlowJSMaybeType> {
  public FlowJSMaybeTypeElementType() {
    // This fixed string names the element type to its superclass.
    super("MAYBE_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSMaybeTypeImpl(node);
  }

  @Override
  public @NotNull JSStubElement<FlowJSMaybeType> createStub(@NotNull FlowJSMaybeType psi, StubElement parentStub) {
    // The stub is built from the PSI and linked to this element type.
    return new FlowJSMaybeTypeStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull JSStubElement<FlowJSMaybeType> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub constructor reads the stream, and read failures surface as IOException.
    return new FlowJSMaybeTypeStubImpl(dataStream, parentStub, this);
  }
}
