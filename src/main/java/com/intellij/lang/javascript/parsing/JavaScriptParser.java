/*
 * Drives parsing of a whole JavaScript file. The parser holds one PsiBuilder and creates
 * expression, statement, function, type and XML sub-parsers, passing `this` to each so they can
 * reach one another through the getters. parseJS wraps all input in a single file marker. It
 * either parses a forced fragment (a parameter or type followed by statements) or loops over
 * source elements until end of input. parseModifiers also sets the async flag on the builder and
 * the generator flag on the function parser, so those values follow each modifier parse.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.EnumSet;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND;
import static com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED;
import static com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult.MULT_FOUND;

/**
 * Top level JavaScript parser
 */
public class JavaScriptParser<E extends ExpressionParser, S extends StatementParser, F extends FunctionParser, T extends JSPsiTypeParser> {
  /**
   * Null when no dialect is given; the XML parser is then the E4X token parser.
   */
  @Nullable
  private final DialectOptionHolder myDialect;
  /**
   * Stores the source text
   */
  protected final PsiBuilder builder;

  /**
   * Expression parser for JS expressions
   */
  protected E myExpressionParser;

  /**
   * Statements parser for various JS statements
   */
  protected S myStatementParser;

  /**
   * Function parser
   */
  protected F myFunctionParser;

  /**
   * Parser for types
   */
  protected T myTypeParser;

  /**
   * Parser for XML fragments in JS
   */
  protected JSXmlParser myXmlParser;

  public JavaScriptParser(@Nullable JSLanguageDialect dialect, PsiBuilder builder) {
    this(dialect == null ? null : dialect.getOptionHolder(), builder);
  }

  public JavaScriptParser(@Nullable DialectOptionHolder dialect, PsiBuilder builder) {
    this.builder = builder;
    myDialect = dialect;

    // These casts are unchecked. Whatever E, S, F and T are bound to, the fields start out holding
    // the base parser classes.
    myExpressionParser = (E)new ExpressionParser(this);
    myStatementParser = (S)new StatementParser(this);
    myFunctionParser = (F)new FunctionParser(this);
    myTypeParser = (T)new JSPsiTypeParser(this);
    // A null dialect, or one with the E4X feature, gets a real XML token parser; any other dialect
    // gets JSXmlParser.DUMMY.
    myXmlParser = dialect == null || dialect.hasFeature(JSLanguageFeature.E4X) ? new JSXmlTokensParser(this) : JSXmlParser.DUMMY;
  }
  /**
   * 'External' startup of the parsing.
   */
  public void parseJS(IElementType elementType) {
    PsiBuilder.Marker fileMarker = builder.mark(); // File
    // The dialect is put on the builder before any token is consumed, so it is set for the whole
    // parse.
    builder.putUserData(JavaScriptParserBase.JS_DIALECT_KEY, myDialect);
    JavaScriptParserBase.ForceContext context = builder.getUserData(JavaScriptParserBase.FORCE_CONTEXT_KEY);
    if (context != null) {
      // In a Parameter context, a leading spread token is consumed as a plain token and no type is
      // parsed; any other forced context parses a type first.
      if (context == JavaScriptParserBase.ForceContext.Parameter && builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
        builder.advanceLexer();
      }
      else {
        // For TypeAllowEmpty with empty input, the result is a file element with no children and
        // no type parse is attempted.
        if (context == JavaScriptParserBase.ForceContext.TypeAllowEmpty && builder.eof()) {
          fileMarker.done(elementType);
          return;
        }
        myTypeParser.parseType();
      }
      // After the forced fragment, any remaining tokens are parsed as statements rather than
      // source elements.
      while (!builder.eof()) {
        getStatementParser().parseStatement();
      }
    } else {
      builder.putUserData(JSParsingContextUtil.ASYNC_METHOD_KEY, Boolean.TRUE); // allow await names in toplevel of script
      while (!builder.eof()) {
        getStatementParser().parseSourceElement();
      }
    }

    // Closing the marker here makes the file element span everything consumed by either branch.
    fileMarker.done(elementType);
  }

  public void fillBuilderDataFromContext(@NotNull final PsiElement context) {
    JSParsingContextUtil.fillBuilderData(context, builder, getDialect(), getFunctionParser());
  }

  public E getExpressionParser() {
    return myExpressionParser;
  }

  public S getStatementParser() {
    return myStatementParser;
  }

  public F getFunctionParser() {
    return myFunctionParser;
  }

  public T getTypeParser() {
    return myTypeParser;
  }

  public JSXmlParser getXmlParser() {
    return myXmlParser;
  }

  public boolean isIdentifierToken(IElementType token) {
    return JSKeywordSets.JS_IDENTIFIER_TOKENS_SET.contains(token);
  }

  public boolean isIdentifierName(IElementType token) {
    return JSKeywordSets.IDENTIFIER_NAMES.contains(token);
  }

  // ----------------------------------------------------------------------
  //                          Useful methods
  // ----------------------------------------------------------------------


  @Nullable
  public DialectOptionHolder getDialect() {
    return myDialect;
  }

  /**
   * Adds the single token to the curret tree level.
   */
  public void buildTokenElement(@NotNull IElementType type) {
    // The marker is opened before advancing, so the finished element covers exactly one token.
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(type);
  }

  @NotNull
  public EnumSet<JSModifiersStructure.JSModifiersParseResult> parseModifiers(@NotNull JSModifiersStructure structure, boolean dropIfEmpty, @NotNull Predicate<? super PsiBuilder> isPossibleStateAfterModifiers) {
    // The offset is recorded to tell later whether decorators or modifiers consumed anything at
    // all.
    final int offset = builder.getCurrentOffset();
    PsiBuilder.Marker attrList = builder.mark();
    getFunctionParser().tryParseES7Decorators();

    EnumSet<JSModifiersStructure.JSModifiersParseResult> parseResult =
      structure.parseOptimistically(builder);

    // The optimistic parse runs first. If it consumed tokens but the predicate rejects the
    // resulting position, everything is rolled back to the marker. Decorators and modifiers are
    // then reparsed with the predicate-guided parse.
    if (parseResult.contains(LEXER_ADVANCED)) {
      boolean isFinalFormat = isPossibleStateAfterModifiers.test(builder);

      if (!isFinalFormat) {
        attrList.rollbackTo();
        attrList = builder.mark();
        getFunctionParser().tryParseES7Decorators();

        parseResult = structure.parse(builder, isPossibleStateAfterModifiers);
      }
    }

    // Both flags come from the final result and overwrite whatever the previous call set,
    // including false when the modifier was absent.
    builder.putUserData(ES6FunctionParser.HAD_ASYNC_MODIFIER_KEY, parseResult.contains(ASYNC_FOUND));
    myFunctionParser.setIsGenerator(parseResult.contains(MULT_FOUND));

    // LEXER_ADVANCED is recomputed from offsets because decorators can advance the lexer even when
    // no modifier is found, which the structure's result alone would not show.
    boolean lexerAdvanced = builder.getCurrentOffset() > offset;

    if (lexerAdvanced) {
      parseResult.add(LEXER_ADVANCED);
    } else {
      parseResult.remove(LEXER_ADVANCED);
    }

    // With dropIfEmpty true and nothing consumed, the marker is dropped, so no empty attribute
    // list appears. Otherwise an attribute list is always built, even if it is empty.
    if (!dropIfEmpty || lexerAdvanced) {
      attrList.done(myFunctionParser.getAttributeListElementType());
    } else {
      attrList.drop();
    }

    return parseResult;
  }
}
