/*
 * Stub element type for TypeScript const types, named CONST_TYPE and built on
 * TypeScriptTypeElementType. createStub captures the PSI into a stub, deserialize restores it from
 * the stub stream, and construct creates the PSI for an AST node. Both stub paths give
 * TypeScriptConstTypeStubImpl this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptConstTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptConstTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptConstTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConstTypeElementType extends TypeScriptTypeElementType<TypeScriptConstTypeStub, TypeScriptConstType> {
  public TypeScriptConstTypeElementType() {
    super("CONST_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptConstTypeStub createStub(@NotNull TypeScriptConstType psi, StubElement parentStub) {
    return new TypeScriptConstTypeStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptConstTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The read order in this constructor has to mirror the write order of the same stub class.
    return new TypeScriptConstTypeStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Used on the AST-backed path; the method always returns a new element even though the
    // signature allows null.
    return new TypeScriptConstTypeImpl(node);
  }
}
