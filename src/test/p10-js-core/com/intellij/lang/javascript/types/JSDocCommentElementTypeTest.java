package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JSDocLexer;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.stubs.JSDocCommentStub;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A doc comment in a parsed JavaScript file is parsed by its own element type with the JSDoc lexer: its tag names,
 * types and namepaths are tokens of the comment's node, its tags read back from its PSI, and its stub keeps them.
 */
class JSDocCommentElementTypeTest {
  @TempDir
  Path dir;

  @Test
  void docCommentOfAVariableParsesIntoTagsAndKeepsThemInItsStub() throws Exception {
    JSDocComment comment = comment("/**\n * Sums.\n * @param {number} a first\n * @returns {number} the sum\n */\nvar sum = function (a) { return a; };\n");
    assertSame(JSStubElementTypes.DOC_COMMENT, comment.getNode().getElementType());
    assertEquals(List.of("DOC_COMMENT_START /**", "DOC_COMMENT_LEADING_ASTERISK *", "DOC_COMMENT_DATA Sums.",
                         "DOC_COMMENT_LEADING_ASTERISK *", "DOC_TAG_NAME @param", "DOC_TAG_TYPE {number}", "DOC_TAG_NAMEPATH a",
                         "DOC_COMMENT_DATA first", "DOC_COMMENT_LEADING_ASTERISK *", "DOC_TAG_NAME @returns", "DOC_TAG_TYPE {number}",
                         "DOC_COMMENT_DATA the", "DOC_COMMENT_DATA sum", "DOC_COMMENT_END */"), tokens(comment.getNode()));
    assertEquals(List.of("param a number", "returns null number"), tags(comment));

    // the comment of a variable statement (a stubbed element) gets a stub, that of a function expression (kept in the tree only) none
    assertTrue(JSStubElementTypes.DOC_COMMENT.shouldCreateStub(comment.getNode()));
    assertFalse(JSStubElementTypes.DOC_COMMENT.shouldCreateStub(comment("x(/** @param a */ function (a) {});\n").getNode()));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    JSDocCommentStub stub = (JSDocCommentStub)JSStubElementTypes.DOC_COMMENT.createStub(comment, null);
    JSStubElementTypes.DOC_COMMENT.serialize(stub, new StubOutputStream(bytes));
    JSDocCommentStub readBack = (JSDocCommentStub)JSStubElementTypes.DOC_COMMENT.deserialize(
      new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    assertEquals(List.of("param a number", "returns null number"), tags(readBack.createPsi()));
  }

  @Test
  void tagPartsFollowWhatTheTagAllows() {
    // a type tag takes a type but no namepath; a namepath in brackets is one token; a word starting with an at sign
    // inside a word is data
    JSDocLexer lexer = new JSDocLexer(false);
    String text = "/** @type {string} name\n * @param [b=2] mail a@b.c */";
    List<String> tokens = new ArrayList<>();
    lexer.start(text);
    int typeState = -1;
    int typeStart = -1;
    for (; lexer.getTokenType() != null; lexer.advance()) {
      if (lexer.getTokenType() == JSDocTokenTypes.DOC_WHITESPACE) continue;
      if (typeStart < 0 && lexer.getTokenType() == JSDocTokenTypes.DOC_TAG_TYPE) {
        typeStart = lexer.getTokenStart();
        typeState = lexer.getState();
      }
      tokens.add(lexer.getTokenType().getDebugName() + " " + lexer.getTokenText());
    }
    assertEquals(List.of("DOC_COMMENT_START /**", "DOC_TAG_NAME @type", "DOC_TAG_TYPE {string}", "DOC_COMMENT_DATA name",
                         "DOC_COMMENT_LEADING_ASTERISK *", "DOC_TAG_NAME @param", "DOC_TAG_NAMEPATH [b=2]", "DOC_COMMENT_DATA mail",
                         "DOC_COMMENT_DATA a@b.c", "DOC_COMMENT_END */"), tokens);

    // restarted at the type with the state it had there, the lexer gives the same tokens
    lexer.start(text, typeStart, text.length(), typeState);
    assertEquals(JSDocTokenTypes.DOC_TAG_TYPE, lexer.getTokenType());
    lexer.advance();
    lexer.advance();
    assertEquals("DOC_COMMENT_DATA name", lexer.getTokenType().getDebugName() + " " + lexer.getTokenText());
  }

  @Test
  void aTypeWhoseClosingBraceIsNotTypedYetIsNoType() {
    assertEquals(List.of("type null null", "type null null"), tags(comment("/**\n * @type {string\n * @type {\n */\nvar x;\n")));
  }

  private JSDocComment comment(String text) {
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(
      new SingleRootFileViewProvider(PsiManager.getInstance(new HostProject(dir)),
                                     new LightVirtualFile("sum.js", JavaScriptFileType.INSTANCE, text), false));
    return PsiTreeUtil.findChildOfType(file, JSDocComment.class);
  }

  private static List<String> tokens(ASTNode node) {
    List<String> tokens = new ArrayList<>();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() != JSDocTokenTypes.DOC_WHITESPACE) tokens.add(child.getElementType().getDebugName() + " " + child.getText());
    }
    return tokens;
  }

  private static List<String> tags(JSDocComment comment) {
    List<String> tags = new ArrayList<>();
    for (JSDocTag tag : comment.getTags()) {
      tags.add(tag.getName() + " " + tag.getNamepathText() + " " + tag.getTypeText());
    }
    return tags;
  }
}
