/*
 * Tells the platform how to lex, parse and build PSI for JavaScript files. createParser's parser
 * hands the builder to createJSParser, which asks the file node type's language for a dialect
 * parser and otherwise uses an ECMAScript 6 JSX parser. createElement then turns each AST node
 * into PSI. createComposite sends only XML text and attribute value types to a shared AST factory.
 * Both parser choice and file creation read the language from getFileNodeType, so overriding that
 * one method changes both.
 */
package com.intellij.lang.javascript;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCommentImpl;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lang.javascript.types.PsiGenerator;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavascriptParserDefinition extends ASTFactory implements ParserDefinition {
  @Override
  @NotNull public Lexer createLexer(final Project project) {
    // Each call makes a new lexer with JSX-aware dialect options, and
    // spaceExistenceTypeBetweenTokens relies on that for a fresh lexer per query.
    return new JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX);
  }

  @NotNull
  public IFileElementType getFileNodeType() {
    return JSFileElementTypes.FILE;
  }

  @Override
  @NotNull
  public TokenSet getWhitespaceTokens() {
    return JSTokenTypes.PARSER_WHITE_SPACE_TOKENS;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return JSTokenTypes.COMMENTS;
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    return JSTokenTypes.STRING_LITERALS;
  }

  @Override
  @NotNull public PsiParser createParser(final Project project) {
    return new PsiParser() {
      @Override
      @NotNull
      public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
        // parseJS must consume the builder's tokens under root before getTreeBuilt is called,
        // because that call returns the finished tree.
        createJSParser(builder).parseJS(root);
        return builder.getTreeBuilt();
      }
    };
  }

  @NotNull
  public JavaScriptParser<?,?,?,?> createJSParser(@NotNull PsiBuilder builder) {
    // The language comes from the file node type, so a subclass returning another dialect's file
    // type gets that dialect's parser here.
    Language language = getFileNodeType().getLanguage();
    if (language instanceof JSLanguageDialect) {
      Object parser = ((JSLanguageDialect)language).createParser(builder);
      // A dialect's result is used only if it is a JavaScriptParser; any other object, or a
      // language that is not a dialect, falls through to the JSX parser below.
      if (parser instanceof JavaScriptParser) {
        return (JavaScriptParser<?, ?, ?, ?>)parser;
      }
    }
    return new JSXParser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder);
  }

  @Nullable public Lexer createLexerForLazyParse(@NotNull Project project, @NotNull Language language, @NotNull ASTNode chameleon) {
    // No dedicated lexer is supplied for lazily parsed chameleon nodes.
    return null;
  }

  @Override
  @NotNull public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new JSFileImpl(viewProvider, getFileNodeType().getLanguage());
  }

  @NotNull
  public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Tokens following whitespace, a backquote or an XML left brace may always touch; every other
    // pair is tested by lexing the two tokens joined together.
    if (left instanceof PsiWhiteSpace) return SpaceRequirements.MAY;
    if (left.getElementType() == JSTokenTypes.BACKQUOTE) return SpaceRequirements.MAY;
    if (left.getElementType() == JSTokenTypes.XML_LBRACE) return SpaceRequirements.MAY;

    Lexer lexer = createLexer(left.getPsi().getProject());
    return LanguageUtil.canStickTokensTogetherByLexer(left, right, lexer);
  }

  @Override
  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    // XML literal expression nodes serve as their own PSI and are returned unchanged; a node that
    // is not PSI breaks this rule and raises AssertionError.
    if (JSElementTypes.XML_LITERAL_EXPRESSION == type) {
      if (!(node instanceof PsiElement)) {
        throw new AssertionError("Literal must be PsiElement but was: " + node + " (" + node.getClass() + ")");
      }
      return (PsiElement)node;
    }
    // Element types that generate their own PSI come first; if construct returns null, the doc
    // comment check and then a generic wrapper apply.
    if (type instanceof PsiGenerator) {
      final PsiElement element = ((PsiGenerator)type).construct(node);
      if (element != null) {
        return element;
      }
    }
    if (type == JSTokenTypes.DOC_COMMENT) {
      return new JSDocCommentImpl(node);
    }
    return new ASTWrapperPsiElement(node);
  }

  @Override
  @Nullable public CompositeElement createComposite(@NotNull IElementType type) {
    // Only XML text and XML attribute value get custom composite nodes; every other type returns
    // null.
    if(type == JSElementTypes.XML_TEXT || type == JSElementTypes.XML_ATTRIBUTE_VALUE) {
      return ourAstFactory.createComposite(type);
    }
    return null;
  }

  /**
   * One static factory, created when the class loads, serves every instance of this definition.
   */
  private static final JavascriptASTFactory ourAstFactory = new JavascriptASTFactory();
}
