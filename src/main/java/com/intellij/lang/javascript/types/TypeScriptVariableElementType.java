/*
 * Replaces the PSI and stub classes of JSVariableElementType with TypeScript ones. construct gives
 * each node a TypeScriptVariableImpl. createStub builds a TypeScriptVariableStubImpl from PSI, and
 * deserialize rebuilds one from a stub stream. Both stub paths bind the stub to this element type,
 * so a subclass instance is passed along as the type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptVariableStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Stub element type for TypeScript variables; fields and enum members extend it with their own stubs and PSI.
 */
public class TypeScriptVariableElementType extends JSVariableElementType {
  public TypeScriptVariableElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  @NotNull
  public JSVariableStub<JSVariable> createStub(final @NotNull JSVariable psi, final StubElement parentStub) {
    // The PSI-based constructor takes an extra int argument, given here as 0; the stream-based
    // constructor in deserialize takes none.
    return new TypeScriptVariableStubImpl(psi, parentStub, this, 0);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Overrides the parent's construct, so nodes of this type get the TypeScript PSI class.
    return new TypeScriptVariableImpl(node);
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Returns the same stub class that createStub builds.
    return new TypeScriptVariableStubImpl(dataStream, parentStub, this);
  }
}
