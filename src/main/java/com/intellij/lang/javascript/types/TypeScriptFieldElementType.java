/*
 * Maps TypeScript field declarations to stubs and PSI, reusing the variable element type it
 * extends. createStub and deserialize both produce TypeScriptFieldStubImpl, one from a parsed
 * field and one from the stub stream, and construct wraps an AST node in TypeScriptFieldImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFieldImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFieldStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFieldElementType extends TypeScriptVariableElementType {
  public TypeScriptFieldElementType() {
    super("TYPESCRIPT_FIELD");
  }

  /**
   * Lets subclasses register under a debug name other than TYPESCRIPT_FIELD.
   */
  public TypeScriptFieldElementType(final String name) {
    super(name);
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> createStub(@NotNull final JSVariable psi, final StubElement parentStub) {
    // The cast requires the PSI to be a TypeScriptFieldImpl; any other JSVariable fails here with
    // a ClassCastException.
    return new TypeScriptFieldStubImpl((TypeScriptFieldImpl)psi, parentStub, this, 0);
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new TypeScriptFieldStubImpl(dataStream, parentStub, this);
  }

  @Nullable
  @Override
  public TypeScriptFieldImpl construct(@NotNull final ASTNode node) {
    return new TypeScriptFieldImpl(node);
  }

  @Override
  public boolean shouldCreateStub(final ASTNode node) {
    // Every field node gets a stub, whatever the inherited check would decide.
    return true;
  }
}
