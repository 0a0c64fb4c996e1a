/*
 * Binds type parameter default nodes to TypeScriptTypeParameterDefaultImpl and supplies the two
 * ways its stub comes into being: from a PSI element while the stub tree is built, or from a
 * StubInputStream when stored stubs are loaded. Both stub constructors also receive this element
 * type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterDefaultImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterDefaultStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeParameterDefaultStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterDefaultElementType extends
                                                            JSStubElementType<TypeScriptTypeParameterDefaultStub, TypeScriptTypeParameterDefault> {
  public TypeScriptTypeParameterDefaultElementType() {
    super("TYPE_PARAMETER_DEFAULT");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterDefaultImpl(node);
  }

  @Override
  public @NotNull TypeScriptTypeParameterDefaultStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    // Reading from dataStream is left to the stub constructor, which receives the same parent and
    // element type as the stub that createStub builds from PSI.
    return new TypeScriptTypeParameterDefaultStubImpl(dataStream, parentStub, this);
  }

  @Override
  public @NotNull TypeScriptTypeParameterDefaultStub createStub(
    @NotNull TypeScriptTypeParameterDefault psi,
    StubElement parentStub) {
    return new TypeScriptTypeParameterDefaultStubImpl(psi, parentStub, this);
  }
}
