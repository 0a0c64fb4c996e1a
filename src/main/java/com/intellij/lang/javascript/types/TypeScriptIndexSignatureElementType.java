/*
 * Stub element type for INDEX_SIGNATURE nodes, built on TypeScriptTypeMemberElementType rather
 * than directly on JSStubElementType. createStub snapshots a parsed index signature, deserialize
 * rebuilds the same kind of stub from stored data, and construct turns an AST node into
 * TypeScriptIndexSignatureImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptIndexSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexSignatureStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptIndexSignatureStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptIndexSignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptIndexSignatureStub, TypeScriptIndexSignature> {
  public TypeScriptIndexSignatureElementType() {
    super("INDEX_SIGNATURE");
  }

  @Override
  public @NotNull TypeScriptIndexSignatureStub createStub(@NotNull final TypeScriptIndexSignature psi,
                                                          final StubElement parentStub) {
    // The stub takes its data from psi here, so the stream path in deserialize has to yield an
    // equivalent stub.
    return new TypeScriptIndexSignatureStubImpl(psi, parentStub);
  }

  @Override
  public @Nullable TypeScriptIndexSignature construct(@NotNull final ASTNode node) {
    // Declared to return TypeScriptIndexSignature rather than PsiElement, so callers holding this
    // exact type get the interface without a cast.
    return new TypeScriptIndexSignatureImpl(node);
  }

  @Override
  public @NotNull TypeScriptIndexSignatureStub deserialize(@NotNull final StubInputStream dataStream,
                                                           final StubElement parentStub) throws IOException {
    // The stub impl's stream constructor reads the stored fields, in the order they were written.
    return new TypeScriptIndexSignatureStubImpl(dataStream, parentStub);
  }
}
