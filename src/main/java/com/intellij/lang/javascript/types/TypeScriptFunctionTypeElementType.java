/*
 * Builds stubs and PSI for TypeScript function types, as a subclass of the type element type base.
 * createStub and deserialize produce TypeScriptFunctionTypeStubImpl from parsed PSI or from the
 * stub stream. construct wraps AST nodes in TypeScriptFunctionTypeImpl, and shouldIndexSymbol
 * keeps function types out of symbol indexing.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFunctionTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptFunctionTypeElementType extends TypeScriptTypeElementType<TypeScriptFunctionTypeStub, TypeScriptFunctionType> {
  public TypeScriptFunctionTypeElementType() {
    super("FUNCTION_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptFunctionTypeStub createStub(@NotNull final TypeScriptFunctionType psi, final StubElement parentStub) {
    return new TypeScriptFunctionTypeStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptFunctionTypeImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptFunctionTypeStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Reads the stub back from index data; here the stub constructor takes no element type
    // argument.
    return new TypeScriptFunctionTypeStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull final TypeScriptFunctionType psi) {
    // Returns false for every function type, regardless of the PSI passed.
    return false;
  }
}
