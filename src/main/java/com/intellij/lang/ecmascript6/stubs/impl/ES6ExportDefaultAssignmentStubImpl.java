package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportDefaultAssignmentImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportDefaultAssignmentStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of an export default assignment: export default expression.
 */
public final class ES6ExportDefaultAssignmentStubImpl extends JSStubBase<ES6ExportDefaultAssignment> implements ES6ExportDefaultAssignmentStub {
  public ES6ExportDefaultAssignmentStubImpl(ES6ExportDefaultAssignment psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
  }

  public ES6ExportDefaultAssignmentStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
  }

  @Override
  public ES6ExportDefaultAssignment createPsi() {
    return new ES6ExportDefaultAssignmentImpl(this, ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
  }
}
