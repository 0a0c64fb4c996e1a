/*
 * Element type for JSDoc comments, serving two roles. As a stub element type it builds PSI and
 * creates or reads stubs, and it leaves the choice of which comments get a stub to
 * JSDocCommentImpl. As a custom parsing type, parse turns raw comment text into a standalone AST
 * subtree by lexing it with a JSDoc lexer and running the JSDoc grammar over the tokens.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.JSDocLexer;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.parsing.JSDocParsing;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCommentImpl;
import com.intellij.lang.javascript.psi.stubs.JSDocCommentStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSDocCommentStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.util.CharTable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocCommentElementType extends JSStubElementType<JSDocCommentStub, JSDocComment> implements ICustomParsingType {
  public JSDocCommentElementType() {
    super("DOC_COMMENT");
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // The per-node rule lives in JSDocCommentImpl, so the decision stays in one place for all of
    // its callers.
    return JSDocCommentImpl.shouldCreateStub(node);
  }

  @NotNull
  @Override
  public JSDocCommentStub createStub(@NotNull JSDocComment psi, StubElement parentStub) {

    return new JSDocCommentStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {

    return new JSDocCommentImpl(node);
  }

  @NotNull
  @Override
  public JSDocCommentStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {

    return new JSDocCommentStubImpl(dataStream, parentStub);
  }

  @NotNull
  public ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {

    // The JavaScript parser definition configures the builder, for example with its whitespace and
    // comment token sets, while the tokens themselves come from the JSDoc lexer passed in
    // explicitly.
    ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(JavascriptLanguage.INSTANCE);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(parserDefinition, new JSDocLexer(false), text);

    // Must run before getTreeBuilt, because the tree is built from the markers this parsing step
    // places.
    JSDocParsing.parseJSDoc(builder);

    // Returns the root of the freshly built tree, which is not attached to any file.
    return builder.getTreeBuilt();
  }
}
