/*
 * Stub element type for INDEXED_ACCESS_TYPE nodes, built on TypeScriptTypeElementType. Both ways
 * of getting a stub give the same result: a stub made from only its parent and this element type,
 * since createStub ignores the PSI element and deserialize reads nothing from the stream.
 * construct is the one path that yields full PSI, from an AST node.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptIndexedAccessTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexedAccessTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptIndexedAccessTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptIndexedAccessTypeElementType
  extends TypeScriptTypeElementType<TypeScriptIndexedAccessTypeStub, TypeScriptIndexedAccessType> {
  public TypeScriptIndexedAccessTypeElementType() {
    super("INDEXED_ACCESS_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptIndexedAccessTypeImpl(node);
  }

  @Override
  public @NotNull TypeScriptIndexedAccessTypeStub deserialize(@NotNull final StubInputStream dataStream,
                                                              final StubElement parentStub) throws IOException {
    // Nothing is read from dataStream; the stub is rebuilt from parentStub and this element type
    // alone, matching what createStub produces.
    return new TypeScriptIndexedAccessTypeStubImpl(parentStub, this);
  }

  @Override
  public @NotNull TypeScriptIndexedAccessTypeStub createStub(@NotNull final TypeScriptIndexedAccessType psi,
                                                             final StubElement parentStub) {
    // The psi argument is unused, so every indexed access type yields a stub that differs only in
    // its parent.
    return new TypeScriptIndexedAccessTypeStubImpl(parentStub, this);
  }
}
