/*
 * Keeps a destructuring property with a default value in the stub tree and rebuilds its PSI. All
 * stored data and index entries come from the JS property stub it extends; the class adds only the
 * element type and the PSI class.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6AssignmentProperty;
import com.intellij.lang.ecmascript6.psi.impl.ES6AssignmentPropertyImpl;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.stubs.impl.JSPropertyStubImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a property of a destructuring pattern with a default value.
 */
public final class ES6AssignmentPropertyStubImpl extends JSPropertyStubImpl {
  public ES6AssignmentPropertyStubImpl(ES6AssignmentProperty psi, StubElement parentStub) {
    // From source the type is always ASSIGNMENT_PROPERTY. When read from a stream, the caller
    // supplies it.
    super(psi, parentStub, ES6StubElementTypes.ASSIGNMENT_PROPERTY, 0);
  }

  public ES6AssignmentPropertyStubImpl(StubInputStream dataStream, StubElement parentStub, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  @Override
  public JSProperty createPsi() {
    // getStubType() returns the type given at construction, so a stub built from source always
    // comes back as ES6AssignmentPropertyImpl with ASSIGNMENT_PROPERTY.
    return new ES6AssignmentPropertyImpl(this, getStubType());
  }
}
