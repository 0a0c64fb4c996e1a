/*
 * Element type for a block of script text embedded in another file. A node starts as a lazy
 * chameleon that holds only its raw text. Later, parseContents parses it either into a full AST or
 * into a light tree. In both cases the dialect comes from
 * JSEmbeddedContentImpl.getLanguageForParser, and the text is lexed by a layered lexer in which a
 * stripper lexer isolates script text and a JS lexer re-lexes it. Stubs receive this type when
 * they are created or deserialized.
 */
package com.intellij.lang.javascript.types;

import com.intellij.embedding.EmbeddingElementType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterLazyParseableNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript._JSInHtmlStripper;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSEmbeddedContentStubImpl;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.psi.tree.ILightLazyParseableElementType;
import com.intellij.util.CharTable;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSEmbeddedContentElementType extends JSStubElementType<JSEmbeddedContentStub, JSEmbeddedContent> implements EmbeddingElementType,
                                                                                                                        ICustomParsingType,
                                                                                                                        ILazyParseableElementTypeBase,
                                                                                                                        ILightLazyParseableElementType,
                                                                                                                        JSEmbeddedBlockElementType,
                                                                                                                        TemplateDataElementType.TemplateAwareElementType {

  /**
   * Null means no dialect is imposed on the block; the value is only stored here and returned by
   * getForcedLanguage.
   */
  @Nullable
  private final JSLanguageDialect myForcedLanguage;

  public JSEmbeddedContentElementType(@Nullable JSLanguageDialect forcedLanguage, @NotNull String externalIdPrefix) {
    // The debug name is the prefix plus a fixed suffix; for example, the prefix "TS_" gives
    // "TS_EMBEDDED_CONTENT".
    super(externalIdPrefix + "EMBEDDED_CONTENT");
    myForcedLanguage = forcedLanguage;
  }

  @NotNull
  public TreeElement createTreeElement(@NotNull CharSequence text) {
    // A LazyParseableElement keeps the text unparsed until its children are first requested, so
    // parse returns this chameleon instead of parsing right away.
    return new LazyParseableElement(this, text);
  }

  @NotNull
  public ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {
    return createTreeElement(text);
  }

  protected Lexer createStripperLexer(Language baseLanguage) {
    // The base layer runs the stripper and merges consecutive tokens from XML_JS_TEXT_SET, so each
    // run of script text arrives as a single token.
    LayeredLexer lexer = new LayeredLexer(new MergingLexerAdapter(new FlexAdapter(new _JSInHtmlStripper()), JSTokenTypes.XML_JS_TEXT_SET));
    // If the language is not a JS dialect, the lexer uses the option holder of the default
    // language level's dialect.
    DialectOptionHolder holder = baseLanguage instanceof JSLanguageDialect
                                 ? ((JSLanguageDialect)baseLanguage).getOptionHolder()
                                 : JSLanguageLevel.DEFAULT.getDialect().getOptionHolder();
    // Each XML_JS_TEXT token is lexed again by a JS lexer that is configured with the dialect's
    // options.
    lexer.registerLayer(new JSFlexAdapter(holder), JSTokenTypes.XML_JS_TEXT);
    return lexer;
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSEmbeddedContentImpl(node);
  }

  @Nullable
  public JSLanguageDialect getForcedLanguage() {
    return myForcedLanguage;
  }

  @NotNull
  @Override
  public JSEmbeddedContentStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSEmbeddedContentStubImpl(dataStream, parentStub, this);
  }

  @NotNull
  @Override
  public JSEmbeddedContentStub createStub(@NotNull JSEmbeddedContent psi, StubElement parentStub) {
    return new JSEmbeddedContentStubImpl(psi, parentStub, this);
  }

  @Override
  public ASTNode parseContents(@NotNull final ASTNode chameleon) {
    PsiElement psi = chameleon.getPsi();
    final PsiFile file = psi.getContainingFile();
    final Project project = psi.getProject();
    final JSLanguageDialect language = JSEmbeddedContentImpl.getLanguageForParser(this, file, project);

    // The helper calls the lambda with the characters to parse and hands back a tree; the first
    // child of that tree becomes the chameleon's contents.
    return TemplateDataElementType.parseWithOuterAndRemoveRangesApplied(chameleon, language, charsToParse -> {
      return doParseCharSequence(chameleon, charsToParse, language, project);
    }).getFirstChildNode();
  }

  @NotNull
  private ASTNode doParseCharSequence(@NotNull ASTNode chameleon, @NotNull CharSequence charsToParse, @NotNull Language language, @NotNull
    Project project) {
    final Lexer lexer = createStripperLexer(language);
    // The builder runs over charsToParse rather than the chameleon's own text, so it sees the text
    // as prepared by the helper.
    final PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, language, charsToParse);

    doParseJS(language, builder);

    return builder.getTreeBuilt();
  }

  @NotNull
  @Override
  public FlyweightCapableTreeStructure<LighterASTNode> parseContents(@NotNull LighterLazyParseableNode chameleon) {
    // The light-tree variant parses chameleon.getText() directly, without the outer-range helper
    // used by the AST variant.
    PsiFile file = chameleon.getContainingFile();
    // A light node gives no direct access to the project, so the containing file must be non-null
    // in order to reach it.
    assert file != null : "Let's add LighterLazyParseableNode#getProject() method";
    Project project = file.getProject();
    JSLanguageDialect language = JSEmbeddedContentImpl.getLanguageForParser(this, file, project);
    Lexer lexer = createStripperLexer(language);
    final PsiBuilder builder =
      PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, language, chameleon.getText());

    doParseJS(language, builder);

    // Returns a light tree instead of AST nodes, for callers that only need a flyweight structure.
    return builder.getLightTree();
  }

  private void doParseJS(@NotNull Language language, @NotNull PsiBuilder builder) {
    // The parser class is chosen per language, and the dialect it reports is stored in the
    // builder's user data under JS_DIALECT_KEY before parsing begins, so it can be read while
    // parsing runs.
    final JavaScriptParser<?, ?, ?, ?> parser = JSLanguageUtil.createJSParser(language, builder);
    builder.putUserData(JavaScriptParserBase.JS_DIALECT_KEY, parser.getDialect());

    // The parser receives this element type as it parses the script.
    parser.parseJS(this);
  }
}
