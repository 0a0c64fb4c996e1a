/*
 * Covers property signatures in TypeScript type members under the debug name PROPERTY_SIGNATURE,
 * as a TypeScriptTypeMemberElementType subclass. construct wraps a parse-tree node in
 * TypeScriptPropertySignatureImpl. createStub and deserialize produce
 * TypeScriptPropertySignatureStubImpl, one from a live PSI element and one from a stub stream, and
 * both pass the parent stub and this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertySignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptPropertySignatureStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptPropertySignatureStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptPropertySignatureElementType extends TypeScriptTypeMemberElementType<TypeScriptPropertySignatureStub, TypeScriptPropertySignature> {
  public TypeScriptPropertySignatureElementType() {
    super("PROPERTY_SIGNATURE");
  }

  @NotNull
  @Override
  public TypeScriptPropertySignatureStub createStub(@NotNull final TypeScriptPropertySignature psi, final StubElement parentStub) {
      return new TypeScriptPropertySignatureStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptPropertySignatureStub deserialize(@NotNull StubInputStream dataStream, final StubElement parentStub) throws IOException {
      return new TypeScriptPropertySignatureStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
      return new TypeScriptPropertySignatureImpl(node);
  }
}
