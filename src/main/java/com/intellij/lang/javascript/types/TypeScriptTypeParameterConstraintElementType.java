/*
 * Binds type parameter constraint nodes to their PSI class and to a stub that is built from the
 * PSI when the stub tree is created and rebuilt from a StubInputStream when it is loaded. Unlike
 * the type-operator element type, both stub paths carry data: createStub hands the PSI element to
 * the stub and deserialize hands over the stream.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterConstraint;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterConstraintImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterConstraintStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeParameterConstraintStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterConstraintElementType extends
                                                               JSStubElementType<TypeScriptTypeParameterConstraintStub, TypeScriptTypeParameterConstraint> {
  public TypeScriptTypeParameterConstraintElementType() {
    super("TYPE_PARAMETER_CONSTRAINT");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterConstraintImpl(node);
  }

  @Override
  public @NotNull TypeScriptTypeParameterConstraintStub deserialize(@NotNull StubInputStream dataStream,
                                                                    StubElement parentStub)
    throws IOException {
    // The stub constructor reads its own fields from dataStream, so the order of reads lives in
    // the stub class, not here.
    return new TypeScriptTypeParameterConstraintStubImpl(dataStream, parentStub, this);
  }

  @Override
  public @NotNull TypeScriptTypeParameterConstraintStub createStub(
    @NotNull TypeScriptTypeParameterConstraint psi,
    StubElement parentStub) {
    return new TypeScriptTypeParameterConstraintStubImpl(psi, parentStub, this);
  }
}
