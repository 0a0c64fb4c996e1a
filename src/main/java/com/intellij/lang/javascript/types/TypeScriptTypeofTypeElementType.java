/*
 * Binds typeof type nodes to TypeScriptTypeofTypeImpl and builds their stubs either from the PSI
 * element or from a StubInputStream, each time handing the stub the parent and this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeofTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeofTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeofTypeStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeofTypeElementType
  extends TypeScriptTypeElementType<TypeScriptTypeofTypeStub, TypeScriptTypeofType> {
  public TypeScriptTypeofTypeElementType() {
    super("TYPEOF_TYPE");
  }

  @Override
  public @NotNull TypeScriptTypeofTypeStub createStub(@NotNull TypeScriptTypeofType psi, StubElement parentStub) {
    return new TypeScriptTypeofTypeStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull TypeScriptTypeofTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptTypeofTypeStubImpl(dataStream, parentStub, this);
  }

  /**
   * The return type is narrowed from PsiElement to TypeScriptTypeofTypeImpl, which Java allows for
   * overrides, so callers holding this element type get the concrete class without a cast.
   */
  @Override
  public @Nullable TypeScriptTypeofTypeImpl construct(@NotNull ASTNode node) {
    return new TypeScriptTypeofTypeImpl(node);
  }
}
