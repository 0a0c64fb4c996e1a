package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;

/**
 * Stub of a TypeScript export assignment: export = expression.
 */
public interface TypeScriptExportAssignmentStub extends JSStubElement<TypeScriptExportAssignment> {
}
