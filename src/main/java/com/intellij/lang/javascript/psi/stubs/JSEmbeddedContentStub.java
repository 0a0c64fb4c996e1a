package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSEmbeddedContent;

/**
 * Stub of a block of JavaScript embedded in another language's file.
 */
public interface JSEmbeddedContentStub extends JSStubElement<JSEmbeddedContent> {
}
