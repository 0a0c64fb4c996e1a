/*
 * Binds the tuple type node kind to TypeScriptTupleType PSI and its stub. createStub derives a
 * stub from the PSI during indexing, deserialize restores it from the stream, and construct wraps
 * an AST node. The no-argument constructor registers the type under TUPLE_TYPE.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTupleTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTupleTypeElementType extends TypeScriptTypeElementType<TypeScriptTupleTypeStub, TypeScriptTupleType> {
  public TypeScriptTupleTypeElementType() {
    super("TUPLE_TYPE");
  }

  /**
   * Lets another instance share this class's stub and PSI handling under a different debug name.
   * The class is final, so reuse goes through this constructor rather than through a subclass.
   */
  public TypeScriptTupleTypeElementType(String name) {
    super(name);
  }

  @NotNull
  @Override
  public TypeScriptTupleTypeStub createStub(@NotNull TypeScriptTupleType psi, StubElement parentStub) {
    // The stub is handed this instance, so a stub made by a renamed instance is tied to that
    // instance rather than to TUPLE_TYPE.
    return new TypeScriptTupleTypeStubImpl(psi, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTupleTypeImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptTupleTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptTupleTypeStubImpl(dataStream, parentStub, this);
  }
}
