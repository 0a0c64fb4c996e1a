/*
 * Stub element type for INFER_TYPE nodes, built on TypeScriptTypeElementType. createStub and
 * deserialize both hand this element type to TypeScriptInferTypeStubImpl, one with the PSI element
 * as the data source and one with the stub stream. construct wraps an AST node in
 * TypeScriptInferTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInferTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInferTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptInferTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptInferTypeElementType extends TypeScriptTypeElementType<TypeScriptInferTypeStub, TypeScriptInferType> {
  public TypeScriptInferTypeElementType() {
    super("INFER_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptInferTypeStub createStub(@NotNull final TypeScriptInferType psi, final StubElement parentStub) {
    // Passing this gives the stub its element type at construction; the data comes from psi.
    return new TypeScriptInferTypeStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptInferTypeStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Same arguments as createStub apart from the data source; the stream constructor reads fields
    // back in their stored order.
    return new TypeScriptInferTypeStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptInferTypeImpl(node);
  }
}
