/*
 * Connects the TypeScript call-signature node type to its stub and PSI classes. createStub turns a
 * parsed signature into a stub for the index, deserialize rebuilds that stub from stored data, and
 * construct wraps an AST node when the file is fully parsed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptCallSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptCallSignatureStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptCallSignatureStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptCallSignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptCallSignatureStub, TypeScriptCallSignature> {
  public TypeScriptCallSignatureElementType() {
    super("CALL_SIGNATURE");
  }

  @NotNull
  @Override
  public TypeScriptCallSignatureStub createStub(@NotNull TypeScriptCallSignature psi, StubElement parentStub) {
    // Unlike most types in this package, the stub is built from the PSI and parent alone, without
    // passing this element type.
    return new TypeScriptCallSignatureStubImpl(psi, parentStub);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptCallSignatureImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptCallSignatureStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stream constructor must read the stub's data in the same order it was written, or later
    // stubs in the file are read from the wrong position.
    return new TypeScriptCallSignatureStubImpl(dataStream, parentStub);
  }
}
