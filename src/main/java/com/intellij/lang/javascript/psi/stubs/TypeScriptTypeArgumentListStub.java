package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;

/**
 * Stub of the type arguments of a generic reference or call: <A, B>.
 */
public interface TypeScriptTypeArgumentListStub extends JSStubElement<TypeScriptTypeArgumentList> {
}
