/*
 * Connects the import-specifier node kind to its PSI and stub classes. construct wraps a parsed
 * AST node in ES6ImportSpecifierImpl, and createStub condenses that PSI into an
 * ES6ImportSpecifierStubImpl under its parent stub. deserialize rebuilds the same stub class from
 * a stub input stream.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ImportSpecifierStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ImportSpecifierElementType
  extends JSStubElementType<ES6ImportSpecifierStub, ES6ImportSpecifier> {
  public ES6ImportSpecifierElementType() {
    // The name string identifies this element type, and each of the six types in this package
    // passes a different one.
    super("IMPORT_SPECIFIER");
  }

  @Override
  @NotNull
  public ES6ImportSpecifierStub createStub(@NotNull final ES6ImportSpecifier psi, final StubElement parentStub) {
    return new ES6ImportSpecifierStubImpl(psi, parentStub);
  }

  @SuppressWarnings({"NullableProblems"})
  @Override
  @NotNull
  public ES6ImportSpecifierStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // The stream constructor must read fields back in the order the stub wrote them, or loading
    // saved stubs fails.
    return new ES6ImportSpecifierStubImpl(dataStream, parentStub);
  }

  @Override
  @Nullable
  public ES6ImportSpecifier construct(@NotNull final ASTNode node) {
    return new ES6ImportSpecifierImpl(node);
  }
}
