package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;

/**
 * Stub of a type alias declaration: type T<A> = ....
 */
public interface TypeScriptTypeAliasStub extends JSStubElement<TypeScriptTypeAlias> {
}
