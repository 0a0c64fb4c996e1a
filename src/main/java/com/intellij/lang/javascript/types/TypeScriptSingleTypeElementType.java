/*
 * Connects the SINGLE_TYPE node kind to its PSI and stub classes. While the stub index is built,
 * createStub turns a parsed TypeScriptSingleType into a stub. When stubs are read back,
 * deserialize rebuilds that stub from the stream. construct wraps an AST node in the PSI
 * implementation when a tree element is needed.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptSingleTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptSingleTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptSingleTypeElementType extends TypeScriptTypeElementType<TypeScriptSingleTypeStub, TypeScriptSingleType> {
  public TypeScriptSingleTypeElementType() {
    // The string is the element type's debug name, which is what appears for these nodes in PSI
    // tree dumps.
    super("SINGLE_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptSingleTypeStub createStub(@NotNull TypeScriptSingleType psi, StubElement parentStub) {
    // The stub gets the parent and this element type along with the PSI, so the stub is tied to
    // SINGLE_TYPE.
    return new TypeScriptSingleTypeStubImpl(psi, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptSingleTypeImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptSingleTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The stub must be read back in the same field order it was written in, or every later stub in
    // the same file would be read misaligned.
    return new TypeScriptSingleTypeStubImpl(dataStream, parentStub, this);
  }
}
