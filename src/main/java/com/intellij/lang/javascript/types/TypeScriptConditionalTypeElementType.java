/*
 * Stub element type for TypeScript conditional types, registered as CONDITIONAL_TYPE through
 * TypeScriptTypeElementType. Indexing calls createStub on the PSI, loading stored stubs calls
 * deserialize, and construct makes the PSI element for an AST node. Both stub paths pass this
 * element type into TypeScriptConditionalTypeStubImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptConditionalTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptConditionalTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptConditionalTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConditionalTypeElementType extends TypeScriptTypeElementType<TypeScriptConditionalTypeStub, TypeScriptConditionalType> {
  public TypeScriptConditionalTypeElementType() {
    super("CONDITIONAL_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptConditionalTypeStub createStub(@NotNull TypeScriptConditionalType psi, StubElement parentStub) {
    return new TypeScriptConditionalTypeStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptConditionalTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Reads back what was written for this stub; the fields must be consumed in exactly the order
    // they were serialized.
    return new TypeScriptConditionalTypeStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Declared @Nullable by the base signature, but this override always returns a new element.
    return new TypeScriptConditionalTypeImpl(node);
  }
}
