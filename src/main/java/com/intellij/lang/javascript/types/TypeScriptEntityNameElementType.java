/*
 * Stub element type for TypeScript entity names, registered as ENTITY_NAME. It extends
 * JSStubElementType directly rather than a type or member base. construct wraps an AST node in
 * TypeScriptEntityNameImpl, createStub turns that PSI into a stub, and deserialize rebuilds the
 * stub from the stream, with this element type passed along on both stub paths.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEntityNameStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptEntityNameStubImpl;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.impl.TypeScriptEntityNameImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptEntityNameElementType extends JSStubElementType<TypeScriptEntityNameStub, TypeScriptEntityName> {
  public TypeScriptEntityNameElementType() {
    super("ENTITY_NAME");
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptEntityNameImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptEntityNameStub createStub(@NotNull TypeScriptEntityName psi, StubElement parentStub) {
    // The stub and its stream constructor must agree on the data they store, because deserialize
    // relies on that layout when the index is reloaded.
    return new TypeScriptEntityNameStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptEntityNameStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptEntityNameStubImpl(dataStream, parentStub, this);
  }
}
