/*
 * Stub element type for MAPPED_TYPE nodes, built on TypeScriptTypeElementType. createStub and
 * deserialize both pass this element type to TypeScriptMappedTypeStubImpl, taking data from the
 * PSI element in one case and from the stub stream in the other. construct wraps an AST node in
 * TypeScriptMappedTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMappedTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptMappedTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMappedTypeElementType
  extends TypeScriptTypeElementType<TypeScriptMappedTypeStub, TypeScriptMappedType> {
  public TypeScriptMappedTypeElementType() {
    super("MAPPED_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptMappedTypeStub createStub(@NotNull final TypeScriptMappedType psi, final StubElement parentStub) {
    // The stub gets its data from psi and its element type from this.
    return new TypeScriptMappedTypeStubImpl(psi, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptMappedTypeImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptMappedTypeStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Mirrors createStub, but the stub impl reads its fields from dataStream, in the order they
    // were stored.
    return new TypeScriptMappedTypeStubImpl(dataStream, parentStub, this);
  }
}
