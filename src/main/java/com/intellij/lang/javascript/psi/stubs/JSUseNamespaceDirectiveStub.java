package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;

/**
 * Stub of a use namespace directive.
 */
public interface JSUseNamespaceDirectiveStub extends JSStubElement<JSUseNamespaceDirective> {
}
