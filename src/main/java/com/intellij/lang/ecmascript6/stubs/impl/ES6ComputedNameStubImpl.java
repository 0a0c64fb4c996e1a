/*
 * Marks a computed member name in the stub tree without storing anything of its own. Neither
 * serialize nor index is overridden, so the data written and read is exactly what JSStubBase
 * handles. The caller passes in the element type on both the source and the stream path.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.impl.ES6ComputedNameImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ComputedNameStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a computed member name: [expression].
 */
public final class ES6ComputedNameStubImpl extends JSStubBase<ES6ComputedName> implements ES6ComputedNameStub {
  public ES6ComputedNameStubImpl(ES6ComputedName psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public ES6ComputedNameStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public ES6ComputedName createPsi() {
    // The PSI gets the stub's own type, whichever type the caller supplied when building or
    // reading it.
    return new ES6ComputedNameImpl(this, getStubType());
  }
}
