/*
 * Connects the TYPESCRIPT_FUNCTION node kind to TypeScriptFunctionStubImpl and
 * TypeScriptFunctionImpl. A parsed function becomes a stub through createStub, and deserialize
 * rebuilds the same stub class from the serialized stream. construct produces the PSI object when
 * an AST node of this type is available.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFunctionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptFunctionElementType extends JSStubElementType<TypeScriptFunctionStub<TypeScriptFunction>, TypeScriptFunction> {
  public TypeScriptFunctionElementType() {
    super("TYPESCRIPT_FUNCTION");
  }

  @NotNull
  @Override
  public TypeScriptFunctionStub<TypeScriptFunction> createStub(@NotNull final TypeScriptFunction psi, final StubElement parentStub) {
    // Unlike several sibling element types, this one passes no element type to the stub
    // constructor, either here or in deserialize.
    return new TypeScriptFunctionStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptFunctionImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptFunctionStub<TypeScriptFunction> deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
    throws IOException {
    return new TypeScriptFunctionStubImpl(dataStream, parentStub);
  }
}
