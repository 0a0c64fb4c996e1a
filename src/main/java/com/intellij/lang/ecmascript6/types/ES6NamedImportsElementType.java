/*
 * Maps the named-imports node kind to ES6NamedImportsImpl for PSI and to ES6NamedImportsStubImpl
 * for stubs. Both stub paths, from PSI and from a stream, hand this element type to the stub.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.psi.impl.ES6NamedImportsImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6NamedImportsStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6NamedImportsStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6NamedImportsElementType extends JSStubElementType<ES6NamedImportsStub, ES6NamedImports> {
  public ES6NamedImportsElementType() {
    super("NAMED_IMPORTS");
  }

  @Nullable
  @Override
  public ES6NamedImportsImpl construct(@NotNull ASTNode node) {
    return new ES6NamedImportsImpl(node);
  }

  @SuppressWarnings("MethodOverridesStaticMethodOfSuperclass")
  @NotNull
  @Override
  public ES6NamedImportsStub createStub(@NotNull ES6NamedImports psi, StubElement parentStub) {
    // Passing this gives the stub its element type, so stubs made here and those read in
    // deserialize carry the same type.
    return new ES6NamedImportsStubImpl(psi, parentStub, this);
  }

  @Override
  @NotNull
  public ES6NamedImportsStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The read order must match what the stub wrote.
    return new ES6NamedImportsStubImpl(dataStream, parentStub, this);
  }
}
