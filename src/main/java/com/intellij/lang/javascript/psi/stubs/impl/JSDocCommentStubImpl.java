/*
 * Keeps a doc comment as its full text. The text is taken from the PSI or read after the base
 * data, written in the same place by serialize, and fed to the module index by index. createPsi
 * parses that text again to produce the comment's PSI.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSDocCommentStub;
import com.intellij.lang.javascript.psi.stubs.JSDocModulesIndex;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.ICustomParsingType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a doc comment. It writes the comment's text after the flags; the PSI read back from it is the comment parsed
 * again from that text.
 */
public class JSDocCommentStubImpl extends JSStubBase<JSDocComment> implements JSDocCommentStub {
  private final @NotNull String myText;

  public JSDocCommentStubImpl(@NotNull JSDocComment psi, StubElement parentStub) {
    super(psi, parentStub, JSStubElementTypes.DOC_COMMENT);
    // The whole comment text is kept, because createPsi needs it to build the tree again.
    myText = psi.getText();
  }

  public JSDocCommentStubImpl(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.DOC_COMMENT);
    // Read right after the base data, matching the order serialize writes in.
    myText = dataStream.readUTF();
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    // The base data must come before the text, or the stream constructor would read the fields out
    // of order.
    super.serialize(dataStream);
    dataStream.writeUTF(myText);
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    // The base indexing runs first, then the modules named in the comment text are indexed.
    super.index(sink);
    JSDocModulesIndex.indexModules(sink, myText);
  }

  @Override
  public JSDocComment createPsi() {
    // Parses the stored text as a doc comment, using a char table that returns each piece as
    // given. The PSI is therefore a new tree built from text rather than the file's own node.
    ASTNode node = ((ICustomParsingType)JSStubElementTypes.DOC_COMMENT).parse(myText, text -> text);
    return (JSDocComment)node.getPsi();
  }
}
