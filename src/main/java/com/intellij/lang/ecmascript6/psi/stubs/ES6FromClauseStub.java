package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

/**
 * Stub of the from clause of an import or export: from "module".
 */
public interface ES6FromClauseStub extends JSStubElement<ES6FromClause> {
}
