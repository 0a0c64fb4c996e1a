package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;

/**
 * Stub of a definition expression (the assigned target of an assignment).
 */
public interface JSDefinitionExpressionStub extends JSStubElement<JSDefinitionExpression> {
}
