/*
 * Stub element type for MAPPED_TYPE_PARAMETER nodes, extending JSStubElementType directly.
 * createStub builds a stub from a parsed parameter and deserialize rebuilds one from stored stub
 * data, both passing this element type to TypeScriptMappedTypeParameterStubImpl. construct wraps
 * an AST node in TypeScriptMappedTypeParameterImpl. shouldIndexSymbol is overridden to decline
 * every element, as the import statement type also does.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMappedTypeParameterImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeParameterStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptMappedTypeParameterStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMappedTypeParameterElementType
  extends JSStubElementType<TypeScriptMappedTypeParameterStub, TypeScriptMappedTypeParameter> {
  public TypeScriptMappedTypeParameterElementType() {
    super("MAPPED_TYPE_PARAMETER");
  }

  @Override
  public @NotNull TypeScriptMappedTypeParameterStub createStub(final @NotNull TypeScriptMappedTypeParameter psi,
                                                               final StubElement parentStub) {
    // Data comes from psi; this is handed over so the stub holds its element type.
    return new TypeScriptMappedTypeParameterStubImpl(psi, parentStub, this);
  }

  @Override
  public @Nullable PsiElement construct(final @NotNull ASTNode node) {
    return new TypeScriptMappedTypeParameterImpl(node);
  }

  @Override
  public @NotNull TypeScriptMappedTypeParameterStub deserialize(final @NotNull StubInputStream dataStream,
                                                                final StubElement parentStub) throws IOException {
    // Same arguments as createStub except the source, so the stream must be read back in the order
    // the fields were stored.
    return new TypeScriptMappedTypeParameterStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull TypeScriptMappedTypeParameter psi) {
    // False for every psi regardless of contents, so no mapped type parameter passes the base
    // class's symbol-indexing check.
    return false;
  }
}
