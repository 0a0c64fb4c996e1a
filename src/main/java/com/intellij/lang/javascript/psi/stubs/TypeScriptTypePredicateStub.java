package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;

/**
 * Stub of a type predicate type node.
 */
public interface TypeScriptTypePredicateStub extends JSStubElement<TypeScriptTypePredicate> {
}
