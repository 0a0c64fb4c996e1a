package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of a doc comment: it keeps the comment's text, from which its tags are read again.
 */
public interface JSDocCommentStub extends JSStubElement<JSDocComment> {
  @NotNull String getText();
}
