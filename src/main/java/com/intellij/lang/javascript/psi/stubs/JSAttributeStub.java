package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;

/**
 * Stub of an attribute of a declaration: [Name(key = value)].
 */
public interface JSAttributeStub extends JSStubElement<JSAttribute> {
}
