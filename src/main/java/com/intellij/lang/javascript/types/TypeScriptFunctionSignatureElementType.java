/*
 * Handles stubs and PSI for TypeScript function signatures as a type member element type. The
 * debug name comes from the caller, so one class can back several element type instances.
 * createStub and deserialize both build TypeScriptFunctionSignatureStubImpl, passing this
 * instance, and construct wraps AST nodes in TypeScriptFunctionSignatureImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionSignatureStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFunctionSignatureStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptFunctionSignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptFunctionSignatureStub, TypeScriptFunctionSignature> {
  public TypeScriptFunctionSignatureElementType(final String debugName) {
    super(debugName);
  }

  @NotNull
  @Override
  public TypeScriptFunctionSignatureStub createStub(@NotNull final TypeScriptFunctionSignature psi, final StubElement parentStub) {
    // Passing this records on the stub which of possibly several instances created it.
    return new TypeScriptFunctionSignatureStubImpl(psi, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // Always returns a new PSI object, even though this method carries no nullness annotation.
    return new TypeScriptFunctionSignatureImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptFunctionSignatureStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
    throws IOException {
    return new TypeScriptFunctionSignatureStubImpl(dataStream, parentStub, this);
  }
}
