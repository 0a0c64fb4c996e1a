/*
 * Links the destructuring-array node kind to JSDestructuringArrayImpl for PSI and to
 * JSDestructuringArrayStubImpl for stubs. The stub is built from PSI in createStub and from a stub
 * stream in deserialize. Whether a node gets a stub at all is left to the variable-statement
 * container rule.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringArrayImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringArrayStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringArrayElementType extends JSStubElementType<JSDestructuringArrayStubImpl, JSDestructuringArray> {
  public JSDestructuringArrayElementType() {
    super("DESTRUCTURING_ARRAY");
  }

  @Override
  @NotNull
  public JSDestructuringArrayStubImpl createStub(@NotNull final JSDestructuringArray psi, final StubElement parentStub) {
    return new JSDestructuringArrayStubImpl(psi, parentStub);
  }

  @Override
  @Nullable
  public JSDestructuringArray construct(@NotNull final ASTNode node) {
    // The override narrows the return type to JSDestructuringArray, which Java permits for
    // overriding methods.
    return new JSDestructuringArrayImpl(node);
  }

  @Override
  @NotNull
  public JSDestructuringArrayStubImpl deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSDestructuringArrayStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // The array, object and element destructuring types make this identical call, so their
    // stubbing follows one rule kept in JSVarStatementElementType.
    return JSVarStatementElementType.shouldCreateStubForVarContainer(node);
  }
}
