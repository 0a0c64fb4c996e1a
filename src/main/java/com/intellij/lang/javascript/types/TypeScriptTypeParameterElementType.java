/*
 * Binds type parameter nodes to TypeScriptTypeParameterImpl and builds their stubs either from PSI
 * or from a StubInputStream. It also overrides shouldIndexSymbol to answer false for every type
 * parameter.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeParameterStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterElementType extends JSStubElementType<TypeScriptTypeParameterStub, TypeScriptTypeParameter> {
  public TypeScriptTypeParameterElementType() {
    super("TYPE_PARAMETER");
  }

  @Override
  public @NotNull TypeScriptTypeParameterStub createStub(@NotNull TypeScriptTypeParameter psi, StubElement parentStub) {
    // Unlike the sibling element types, the stub constructors here are not passed this element
    // type, only the PSI element or stream and the parent stub.
    return new TypeScriptTypeParameterStubImpl(psi, parentStub);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterImpl(node);
  }

  @Override
  public @NotNull TypeScriptTypeParameterStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    return new TypeScriptTypeParameterStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull TypeScriptTypeParameter psi) {
    // The answer is fixed and does not look at psi at all, whatever its name or position.
    return false;
  }
}
