/*
 * Stub for a named-imports clause, the small node kept in the stub index in place of the full
 * syntax tree. One constructor builds it from a parsed element while indexing, and the other reads
 * it back from serialized stub data. Once a stub is loaded, createPsi turns it into a stub-backed
 * PSI element.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.ecmascript6.psi.impl.ES6NamedImportsImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6NamedImportsStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ES6NamedImportsStubImpl extends JSStubBase<ES6NamedImports> implements ES6NamedImportsStub {

  public ES6NamedImportsStubImpl(final ES6NamedImports psi,
                                 final StubElement parent,
                                 final @NotNull IStubElementType elementType
  ) {
    super(psi, parent, elementType);
  }

  public ES6NamedImportsStubImpl(final StubInputStream dataStream,
                                 final StubElement parentStub,
                                 final IStubElementType type) throws IOException {
    super(dataStream, parentStub, type);
  }

  @Override
  public ES6NamedImports createPsi() {
    // Uses the fixed NAMED_IMPORTS constant as the element type, not the type passed to either
    // constructor.
    return new ES6NamedImportsImpl(this, ES6ElementTypes.NAMED_IMPORTS);
  }
}
