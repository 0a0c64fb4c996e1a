package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;

/**
 * Stub of an infer type node.
 */
public interface TypeScriptInferTypeStub extends JSStubElement<TypeScriptInferType> {
}
