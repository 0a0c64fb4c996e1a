/*
 * Ties TypeScript numeric literal types to their PSI and stub forms under the debug name
 * NUMBER_LITERAL_TYPE. The stub is declared as the generic TypeScriptLiteralTypeStub parameterised
 * with TypeScriptNumberLiteralType, so callers see the literal-stub interface. createStub and
 * deserialize both create the concrete TypeScriptNumberLiteralTypeStubImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptNumberLiteralTypeStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNumberLiteralTypeElementType extends TypeScriptTypeElementType<TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType>, TypeScriptNumberLiteralType> {
  public TypeScriptNumberLiteralTypeElementType() {
    super("NUMBER_LITERAL_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType> createStub(@NotNull final TypeScriptNumberLiteralType psi, final StubElement parentStub) {
      return new TypeScriptNumberLiteralTypeStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType> deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
      return new TypeScriptNumberLiteralTypeStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public TypeScriptNumberLiteralType construct(@NotNull final ASTNode node) {
      return new TypeScriptNumberLiteralTypeImpl(node);
  }
}
