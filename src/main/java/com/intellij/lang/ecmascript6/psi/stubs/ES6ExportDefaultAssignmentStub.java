package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of an export default assignment: export default expression.
 */
public interface ES6ExportDefaultAssignmentStub extends JSStubElement<ES6ExportDefaultAssignment> {
}
