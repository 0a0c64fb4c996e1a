/*
 * Stub element type for enum members, registered as TYPESCRIPT_ENUM_FIELD and derived from the
 * TypeScript field element type. Its stubs are plain JSVariableStub values, but createStub,
 * deserialize and construct all produce the enum-field-specific implementations.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumFieldImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptEnumFieldStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptEnumFieldElementType extends TypeScriptFieldElementType {
  public TypeScriptEnumFieldElementType() {
    super("TYPESCRIPT_ENUM_FIELD");
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> createStub(@NotNull final JSVariable psi, final StubElement parentStub) {
    // The PSI must be a TypeScriptEnumFieldImpl; any other JSVariable makes this cast throw
    // ClassCastException.
    return new TypeScriptEnumFieldStubImpl((TypeScriptEnumFieldImpl)psi, parentStub, this);
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new TypeScriptEnumFieldStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public TypeScriptEnumFieldImpl construct(@NotNull final ASTNode node) {
    return new TypeScriptEnumFieldImpl(node);
  }
}
