/*
 * Builds the syntax tree for JavaScript statements and module-level declarations from a PsiBuilder
 * token stream. parseSourceElement handles function declarations and ES6 import/export forms, and
 * hands every other case to doParseStatement, which picks a per-statement method from the first
 * token. Each method opens a builder marker, consumes tokens, delegates expressions, types and
 * functions to the sibling parsers reached through myJavaScriptParser, and closes the marker with
 * an element type. Shared state lives in builder user data: IS_BLOCK_BODY_CONTEXT is saved and
 * restored by parseBlockBodyDeeply, and doParseStatement saves and restores the method-emptiness
 * value. Syntax errors are recorded in the tree instead of thrown, and many error paths skip one
 * token so that loops over statements keep making progress.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSLexerUtil;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Statement-level parser shared by the JavaScript dialect parsers; T is the owning parser, which
 * supplies the function, expression and type parsers used here. Protected hooks such as
 * parseDialectSpecificSourceElements, shouldParseTypeExports and the element-type getters let
 * subclasses change behaviour without copying the dispatch logic.
 */
public class StatementParser<T extends JavaScriptParser> extends JavaScriptParserBase<T> {
  protected static final Logger LOG = Logger.getInstance(StatementParser.class);

  /**
   * Only read here: while it holds any non-null value, parseVarStatementNoMarker reports that an
   * interface may not declare variables.
   */
  public static final Key<String> withinInterfaceKey = Key.create("within.interface");
  /**
   * TRUE while parseBlockBodyDeeply parses function, arrow or plain block bodies, FALSE for
   * package or class bodies, and null outside both; doParseStatement relies on the null case to
   * decide whether a stray `}` may be skipped.
   */
  public static final Key<Boolean> IS_BLOCK_BODY_CONTEXT = Key.create("js.block.body.context");

  protected StatementParser(T parser) {
    super(parser);
  }

  /**
   * Source elements are statements that may also be function declarations or ES6 import/export
   * statements. The function check comes first, so a declaration is never reparsed as an
   * expression.
   */
  public void parseSourceElement() {
    final IElementType tokenType = builder.getTokenType();
    final boolean acceptES6ExportImports = isAcceptES6ExportImports();
    FunctionParser functionParser = myJavaScriptParser.getFunctionParser();

    if (functionParser.isFunctionDeclarationStart()) {
      functionParser.parseFunctionDeclaration();
    }
    else if (acceptES6ExportImports && tokenType == JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) != JSTokenTypes.LPAR && builder.lookAhead(1) != JSTokenTypes.DOT) {
      parseES6ImportStatement();
    }
    else if (acceptES6ExportImports && tokenType == JSTokenTypes.EXPORT_KEYWORD && tryParseES6ExportStatement()) {
      // parsed
    }
    else {
      doParseStatement();
    }
  }

  /**
   * Import and export statements are recognised only when this returns true; the base version
   * defers to isJavaScript(), and dialect subclasses may override it.
   */
  protected boolean isAcceptES6ExportImports() {
    return isJavaScript();
  }

  /**
   * Nested statement positions (loop bodies, if branches, case clauses, labeled statements) all
   * enter through here, so overriding doParseStatement changes each of them.
   */
  public void parseStatement() {
    doParseStatement();
  }

  protected void doParseStatement() {
    // Kept so the error path at the end can tell whether any token was consumed, and skip one
    // token if none was.
    final int startOffset = builder.getCurrentOffset();
    final IElementType firstToken = builder.getTokenType();
    // A null token type means end of input; only an error is recorded and nothing is consumed.
    if (firstToken == null) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.statement"));
    }
    else if (firstToken == JSTokenTypes.LBRACE) {
      parseBlock();
    }
    else if (firstToken == JSTokenTypes.SEMICOLON) {
      parseEmptyStatement();
    }
    else if (firstToken == JSTokenTypes.IF_KEYWORD) {
      parseIfStatement();
    }
    else if (firstToken == JSTokenTypes.DO_KEYWORD ||
             firstToken == JSTokenTypes.WHILE_KEYWORD ||
             firstToken == JSTokenTypes.FOR_KEYWORD) {
      parseIterationStatement();
    }
    else if (firstToken == JSTokenTypes.CONTINUE_KEYWORD) {
      parseContinueStatement();
    }
    else if (firstToken == JSTokenTypes.BREAK_KEYWORD) {
      parseBreakStatement();
    }
    else if (firstToken == JSTokenTypes.RETURN_KEYWORD) {
      parseReturnStatement();
    }
    else if (firstToken == JSTokenTypes.WITH_KEYWORD) {
      parseWithStatement();
    }
    else if (firstToken == JSTokenTypes.YIELD_KEYWORD) {
      // `yield` has no statement form of its own here; it is parsed as the start of an expression
      // statement.
      parseExpressionStatement();
    }
    else if (firstToken == JSTokenTypes.SWITCH_KEYWORD) {
      parseSwitchStatement();
    }
    else if (firstToken == JSTokenTypes.THROW_KEYWORD) {
      parseThrowStatement();
    }
    else if (firstToken == JSTokenTypes.TRY_KEYWORD) {
      parseTryStatement();
    }
    else if (firstToken == JSTokenTypes.DEBUGGER_KEYWORD) {
      // `debugger` is a single-keyword statement; the marker wraps the keyword and the optional
      // semicolon.
      PsiBuilder.Marker stmt = builder.mark();
      builder.advanceLexer();
      forceCheckForSemicolon();
      stmt.done(JSElementTypes.DEBUGGER_STATEMENT);
    }
    else {
      FunctionParser functionParser = myJavaScriptParser.getFunctionParser();
      // Tokens that may open an attribute or modifier list: identifiers (which may equally start a
      // plain expression), modifier keywords, `[` metadata in ECMAL4 and `@` decorators when the
      // function parser supports them.
      if (JSTokenTypes.IDENTIFIER == firstToken ||
          isPossibleStartStatementModifier(firstToken) ||
          (JSTokenTypes.LBRACKET == firstToken && isECMAL4()) ||
          (JSTokenTypes.AT == firstToken && functionParser.hasSupportDecorators())) {
        // Covers the attribute list and the declaration that follows it, so the attributes end up
        // inside the declaration node; it is rolled back or dropped when no declaration follows.
        final PsiBuilder.Marker marker = builder.mark();

        // The current method-emptiness value is saved so the finally block can put it back after
        // nested parsing or after the reset further down.
        FunctionParser.@Nullable MethodEmptiness methodEmptiness = builder.getUserData(FunctionParser.methodsEmptinessKey);

        // When an attribute list was read, the token after it decides which declaration the shared
        // marker becomes; every branch that returns has closed or dropped the marker.
        if (functionParser.parseAttributesList()) {
          try {

            // Attributes at end of input: the marker is dropped, leaving the attribute nodes as
            // they are with nothing after them.
            if (builder.eof()) {
              marker.drop();
              return;
            }
            final IElementType tokenType = builder.getTokenType();

            if (tokenType == JSTokenTypes.FUNCTION_KEYWORD) {
              functionParser.parseFunctionNoMarker(FunctionParser.Context.SOURCE_ELEMENT, marker);
              return;
            }
            else if (isExportDefault()) {
              parseES6ExportDefaultAssignmentNoMarker(marker);
              return;
            }
            else if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.contains(tokenType)) {
              parseVarStatementNoMarker(false, marker);
              return;
            }
            else if (parseDialectSpecificSourceElements(marker)) {
              return;
            }
            else if (tokenType == JSTokenTypes.CLASS_KEYWORD || tokenType == JSTokenTypes.INTERFACE_KEYWORD) {
              parseClassOrInterfaceNoMarker(marker);
              return;
            }
            else if (tokenType == JSTokenTypes.DECORATOR_KEYWORD && builder.lookAhead(1) == JSTokenTypes.AT) {
              parseES6DecoratorDeclaration(marker);
              return;
            }
            else {
              // Cleared for the fallback paths below; the finally block restores the saved value
              // however this branch exits.
              builder.putUserData(FunctionParser.methodsEmptinessKey, null);
              // An identifier first token may simply start an expression such as `foo(1);`, so the
              // stream is rewound to it and the labeled and expression-statement checks after this
              // block reparse it.
              if (firstToken == JSTokenTypes.IDENTIFIER) {
                marker.rollbackTo();
              }
              else {
                // A real modifier with no declaration after it is an error, unless `::` follows;
                // then the tokens are rewound and tried as an expression statement, and if that
                // fails control continues to the checks after this block.
                if (JSTokenTypes.COLON_COLON != builder.getTokenType()) {
                  builder.error(JavaScriptBundle.message("javascript.parser.message.expected.declaration"));
                  marker.drop();
                }
                else {
                  marker.rollbackTo();
                  if (parseExpressionStatement()) {
                    return;
                  }
                }
              }
            }
          } finally {
            builder.putUserData(FunctionParser.methodsEmptinessKey, methodEmptiness);
          }
        }
        else {
          // No attribute list could be read, so rewinding restores the stream to firstToken for
          // the remaining checks.
          marker.rollbackTo();
        }
      }
      else {
        // Declarations without leading attributes still get an empty attribute-list node from
        // startAttributeListOwner, so their tree shape matches that of declarations with
        // modifiers.
        if (firstToken == JSTokenTypes.CLASS_KEYWORD || firstToken == JSTokenTypes.INTERFACE_KEYWORD) {
          final PsiBuilder.Marker marker = startAttributeListOwner();
          parseClassOrInterfaceNoMarker(marker);
          return;
        }
        else if (firstToken == JSTokenTypes.DECORATOR_KEYWORD && builder.lookAhead(1) == JSTokenTypes.AT) {
          final PsiBuilder.Marker marker = startAttributeListOwner();
          parseES6DecoratorDeclaration(marker);
          return;
        }
        else if (firstToken == JSTokenTypes.LET_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LPAR) {
          // `let (` introduces the let-block form, `let (a = 1) { ... }`, not a let declaration.
          parseLetBlock();
          return;
        }
        else if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.contains(firstToken) || isUsingDeclaration()) {
          final PsiBuilder.Marker marker = startAttributeListOwner();
          parseVarStatementNoMarker(false, marker);
          return;
        }
        else if (firstToken == JSTokenTypes.FUNCTION_KEYWORD && isECMAL4()) {
          final PsiBuilder.Marker marker = startAttributeListOwner();
          functionParser.parseFunctionNoMarker(FunctionParser.Context.SOURCE_ELEMENT, marker);
          return;
        }
      }

      // Reached when nothing above matched or after a rollback to firstToken; function
      // declarations get their own node before any expression attempt.
      if (functionParser.isFunctionDeclarationStart()) {
        functionParser.parseFunctionDeclaration();
      }
      else {
        // Labeled statement: an identifier followed directly by `:`. Otherwise the one-token
        // lookahead is undone so the identifier can start an expression.
        if (isIdentifierToken(firstToken)) {
          final PsiBuilder.Marker labeledStatement = builder.mark();
          builder.advanceLexer();

          if (builder.getTokenType() == JSTokenTypes.COLON) {
            builder.advanceLexer();
            parseStatement();
            labeledStatement.done(JSElementTypes.LABELED_STATEMENT);
            return;
          }
          else {
            labeledStatement.rollbackTo();
          }
        }

        // A statement that begins with `function` but is not a declaration is not parsed as an
        // expression statement; it falls through to the error below.
        if (firstToken != JSTokenTypes.FUNCTION_KEYWORD && parseExpressionStatement()) {
          return;
        }

        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.statement"));
        // When nothing was consumed the current token is skipped so callers looping over
        // statements always advance. For example a stray `)` at statement start gets the error and
        // is skipped. A `}` inside a block body context is left alone so the enclosing block loop
        // can close on it.
        if (builder.getCurrentOffset() == startOffset && (builder.getTokenType() != JSTokenTypes.RBRACE
                                                          || builder.getUserData(IS_BLOCK_BODY_CONTEXT) == null)) {
          builder.advanceLexer(); // to ensure we don't loop forever on strange constructions
        }
      }
    }
  }

  // "using" or "await using" declaration start, not followed by a line break
  private boolean isUsingDeclaration() {
    // Example: `using x = f()` qualifies; `using\nx` does not, because of the line break after
    // `using`; `using await ...` does not; `await using x` qualifies when neither gap has a line
    // break and the third token is not another `await`.
    return builder.getTokenType() == JSTokenTypes.USING_KEYWORD && !hasLineTerminator(builder, 1)
           && builder.lookAhead(1) != JSTokenTypes.AWAIT_KEYWORD
           || builder.getTokenType() == JSTokenTypes.AWAIT_KEYWORD && !hasLineTerminator(builder, 1)
              && builder.lookAhead(1) == JSTokenTypes.USING_KEYWORD && !hasLineTerminator(builder, 2)
              && builder.lookAhead(2) != JSTokenTypes.AWAIT_KEYWORD;
  }

  /**
   * Base set of modifier keywords; dialects may widen what counts as a possible statement
   * modifier.
   */
  protected boolean isPossibleStartStatementModifier(final IElementType token) {
    return JSTokenTypes.MODIFIERS.contains(token);
  }

  /**
   * Two-token lookahead only; nothing is consumed.
   */
  public boolean isExportDefault() {
    return builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD
           && builder.lookAhead(1) == JSTokenTypes.DEFAULT_KEYWORD;
  }

  /**
   * Var-declaration modifiers together with the keywords that may follow `export` to begin a
   * declaration.
   */
  protected static final TokenSet EXPORTABLE_ELEMENTS_KEYWORDS = TokenSet.orSet(
    JSTokenTypes.VAR_MODIFIERS,
    TokenSet.create(JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.CLASS_KEYWORD,
                    JSTokenTypes.ASYNC_KEYWORD, JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.OPAQUE_KEYWORD));

  /**
   * Dialect hook for declarations after an attribute list. The default claims nothing; an override
   * returning true must have consumed the declaration and closed or dropped the marker.
   */
  protected boolean parseDialectSpecificSourceElements(PsiBuilder.Marker marker) {
    return false;
  }

  /**
   * Expects the current token to be `class` and takes ownership of block, which is always done or
   * dropped before returning. mayOmitName allows anonymous classes (class expressions, export
   * default), and isExpression picks the class-expression element type.
   */
  public void parseClassNoMarker(PsiBuilder.Marker block, final boolean mayOmitName, boolean isExpression) {
    // Outside JavaScript and TypeScript, `class` must be followed by an identifier; otherwise it
    // is not treated as a class at all, and the keyword is skipped with an error.
    if (!isJSorTS() && !isIdentifierToken(builder.lookAhead(1))) {
      block.drop();
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.statement"));
      builder.advanceLexer();
      return;
    }

    LOG.assertTrue(JSTokenTypes.CLASS_KEYWORD == builder.getTokenType());
    builder.advanceLexer();

    final IElementType classStartToken = builder.getTokenType();
    if (isPossibleClassName(classStartToken, mayOmitName)) {
      myJavaScriptParser.builder.advanceLexer();
    }
    else if (!mayOmitName) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.name"));
      // With the name missing, parsing goes on only if `extends` or `{` is next; otherwise the
      // class node is closed right away around just the keyword.
      if (!canProceedClassParsing(classStartToken)) {
        block.done(isExpression ? getClassExpressionElementType() : getClassElementType());
        return;
      }
    }

    // Order matters: optional type parameters come first, then the extends and implements lists,
    // then the body.
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    parseReferencesList();

    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      builder.advanceLexer();
      // Members are parsed until `}`; at end of input an error is recorded and the loop stops so
      // it cannot spin.
      while (builder.getTokenType() != JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.missing.rbrace"));
          break;
        }

        parseClassMember();
      }

      builder.advanceLexer();
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lbrace"));
    }

    block.done(isExpression ? getClassExpressionElementType() : getClassElementType());
    // The class node's left edge is widened to take in a preceding doc comment.
    block.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /**
   * After a missing class name, only `extends` or `{` shows that the rest is still a class.
   */
  public boolean canProceedClassParsing(IElementType t) {
    return t == JSTokenTypes.EXTENDS_KEYWORD || t == JSTokenTypes.LBRACE;
  }

  /**
   * Dialect hook; the base ignores mayOmitName and accepts any identifier token.
   */
  protected boolean isPossibleClassName(final IElementType firstElement, final boolean mayOmitName) {
    return isIdentifierToken(firstElement);
  }

  /**
   * `extends` is checked before `implements`, so `implements A extends B` leaves `extends`
   * unparsed.
   */
  protected void parseReferencesList() {
    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD) {
      parseReferenceList(getClassExtendListElementType());
    }

    if (builder.getTokenType() == JSTokenTypes.IMPLEMENTS_KEYWORD) {
      parseReferenceList(JSStubElementTypes.IMPLEMENTS_LIST);
    }
  }

  protected IElementType getClassElementType() {
    return ES6StubElementTypes.CLASS;
  }

  protected IElementType getClassExpressionElementType() {
    return ES6StubElementTypes.CLASS_EXPRESSION;
  }

  protected IElementType getClassExtendListElementType() {
    return JSStubElementTypes.ES6_EXTENDS_LIST;
  }

  /**
   * Each call builds a fresh ES6Parser over the same builder and lets its statement parser handle
   * the member, so the tokens end up in this tree.
   */
  protected void parseClassMember() {
    ES6Parser es6Parser = new ES6Parser<>(builder);
    es6Parser.getStatementParser().parseClassMember();
  }

  /**
   * Returns an open marker that the caller must close as the declaration node; a zero-width
   * attribute-list node is completed right after it, so the declaration always has an
   * attribute-list child.
   */
  protected PsiBuilder.Marker startAttributeListOwner() {
    final PsiBuilder.Marker marker = builder.mark();
    final PsiBuilder.Marker modifierListMarker = builder.mark();
    modifierListMarker.done(myJavaScriptParser.getFunctionParser().getAttributeListElementType());

    return marker;
  }

  /**
   * Returns false and leaves the tree and position unchanged when no expression starts here.
   * Otherwise the semicolon rule of forceCheckForSemicolon is applied and a doc comment just above
   * may join the node.
   */
  public boolean parseExpressionStatement() {
    final PsiBuilder.Marker exprStatement = builder.mark();
    if (myJavaScriptParser.getExpressionParser().parseExpressionOptional()) {
      forceCheckForSemicolon();
      exprStatement.done(JSElementTypes.EXPRESSION_STATEMENT);
      exprStatement.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT_NO_EXTRA_LINEBREAK,
                                              WhitespacesBinders.DEFAULT_RIGHT_BINDER);
      return true;
    }

    exprStatement.drop();
    return false;
  }

  /**
   * Parses `let (a = 1, b) { ... }`: the declarations in parentheses, then a block, all inside one
   * LET_STATEMENT node.
   */
  private void parseLetBlock() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.LET_KEYWORD);
    final PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.LPAR);
    parseLetDeclarations();
    parseBlock();
    marker.done(JSElementTypes.LET_STATEMENT);
  }

  /**
   * Parses a parenthesised, comma-separated list of assignment expressions and returns true only
   * if every item parsed and the closing `)` was found. Example: `(a = 1, b)` gives two items; `(a
   * = 1,)` stops at the failed second item.
   */
  boolean parseLetDeclarations() {
    if (builder.getTokenType() != JSTokenTypes.LPAR) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lparen"));
      return false;
    }

    builder.advanceLexer();
    boolean parsedSuccessfully = myJavaScriptParser.getExpressionParser().parseAssignmentExpression(true);
    if (parsedSuccessfully) {
      while (true) {
        if (builder.getTokenType() != JSTokenTypes.COMMA) break;
        builder.advanceLexer();
        parsedSuccessfully = myJavaScriptParser.getExpressionParser().parseAssignmentExpression(true);
        if (!parsedSuccessfully) break;
      }
    }

    // checkMatches is evaluated first, so the `)` is matched even after a failed item.
    return checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen") && parsedSuccessfully;
  }

  /**
   * Dispatches on the current keyword; callers guarantee it is `class` or `interface`, and the
   * marker passed in becomes or wraps the node.
   */
  protected void parseClassOrInterfaceNoMarker(@NotNull PsiBuilder.Marker clazz) {
    if (builder.getTokenType() == JSTokenTypes.CLASS_KEYWORD) {
      parseClassNoMarker(clazz, false, false);
    } else {
      assert builder.getTokenType() == JSTokenTypes.INTERFACE_KEYWORD;
      parseInterfaceNoMarker(clazz);
    }
  }

  /**
   * The base parser does not support decorator declarations: the marker is dropped and one token
   * is skipped after the error so progress is made.
   */
  protected void parseES6DecoratorDeclaration(@NotNull PsiBuilder.Marker decoratorMark) {
    decoratorMark.drop();
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.statement"));
    builder.advanceLexer();
  }

  /**
   * In the base parser `interface` has no declaration form; the marker is dropped and the tokens
   * are tried as an expression statement, skipping one token on failure.
   */
  protected void parseInterfaceNoMarker(@NotNull PsiBuilder.Marker clazz) {
    clazz.drop();
    if (!parseExpressionStatement()) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.statement"));
      builder.advanceLexer();
    }
  }

  /**
   * The current token (`extends` or `implements`) is consumed inside the list node, so the keyword
   * belongs to the list. Members are separated by commas; after a comma an identifier must follow,
   * or parsing stops with an error.
   */
  public void parseReferenceList(final IElementType doneToken) {
    final PsiBuilder.Marker referenceList = builder.mark();
    builder.advanceLexer();

    if (parseReferenceListMember()) {
      while (true) {
        if (builder.getTokenType() != JSTokenTypes.COMMA) break;
        builder.advanceLexer();
        if (!isIdentifierToken(builder.getTokenType())) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.type.name"));
          break;
        }
        if (!parseReferenceListMember()) break;
      }
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.type.name"));
    }

    referenceList.done(doneToken);
  }

  /**
   * Each successfully parsed qualified type name is wrapped in its own member node; on failure the
   * marker is dropped, leaving no empty member.
   */
  protected boolean parseReferenceListMember() {
    PsiBuilder.Marker startRefMember = builder.mark();

    final boolean result = myJavaScriptParser.getTypeParser().parseQualifiedTypeName();

    if (result) {
      startRefMember.done(JSStubElementTypes.EXTENDS_LIST_MEMBER);
    } else {
      startRefMember.drop();
    }

    return result;
  }

  /**
   * Parses `try`, an optional parenthesised resource, the block, any number of catch clauses and
   * an optional finally block. Handlers are not required, so `try {}` alone also gives a
   * TRY_STATEMENT.
   */
  private void parseTryStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.TRY_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();

    builder.advanceLexer();
    IElementType tokenType = builder.getTokenType();
    boolean parseResources;
    // Resources may be given in parentheses right after "try".
    if (parseResources = tokenType == JSTokenTypes.LPAR) {
      builder.advanceLexer();
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.CONST_KEYWORD || type == JSTokenTypes.LET_KEYWORD) {
        // A new marker becomes the resource's var statement; passing true for the
        // for-initialization context means no semicolon is demanded before `)`.
        parseVarStatementNoMarker(true, builder.mark());
      } else {
        myJavaScriptParser.getExpressionParser().parseExpression();
      }
      IElementType elementType = builder.getTokenType();
      if (elementType != JSTokenTypes.RPAR) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.rparen"));
      } else {
        builder.advanceLexer();
      }
    }
    parseBlock();

    // Several catch clauses are accepted one after another, each as its own CATCH_BLOCK.
    while (builder.getTokenType() == JSTokenTypes.CATCH_KEYWORD) {
      parseCatchBlock();
    }

    if (builder.getTokenType() == JSTokenTypes.FINALLY_KEYWORD) {
      builder.advanceLexer();
      parseBlock();
    }

    statement.done(JSElementTypes.TRY_STATEMENT);
  }

  /**
   * The parameter list is optional, so `catch {}` is accepted. The parameter may be a
   * destructuring pattern, an identifier with an optional type, or the conditional form `catch (e
   * if e instanceof Error)`.
   */
  private void parseCatchBlock() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.CATCH_KEYWORD);

    final PsiBuilder.Marker block = builder.mark();
    builder.advanceLexer();

    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      builder.advanceLexer();

      IElementType identifierType = builder.getTokenType();
      IElementType parameterElementType = myJavaScriptParser.getFunctionParser().getParameterType();

      if (myJavaScriptParser.getFunctionParser().willParseDestructuringAssignment()) {
        myJavaScriptParser.getExpressionParser()
          .parseDestructuringElement(parameterElementType, false, false);
      }
      else {
        if (isIdentifierToken(identifierType)) {
          final PsiBuilder.Marker param = builder.mark();
          builder.advanceLexer();

          // Without a type annotation, `if` starts the conditional form; its three checks each
          // record an error but still let parsing go on.
          if (!myJavaScriptParser.getTypeParser().tryParseType()) {
            if (builder.getTokenType() == JSTokenTypes.IF_KEYWORD) {
              builder.advanceLexer();

              // The token type after `if` is compared with the parameter's own token type, not
              // with a fixed identifier type.
              checkMatches(builder, identifierType, "javascript.parser.message.expected.identifier");

              checkMatches(builder, JSTokenTypes.INSTANCEOF_KEYWORD, "javascript.parser.message.expected.instanceof");

              checkMatches(builder, JSTokenTypes.IDENTIFIER, "javascript.parser.message.expected.identifier");
            }
          }

          // The parameter node covers the name together with any type or condition that follows
          // it.
          param.done(parameterElementType);
        }
        else {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.parameter.name"));
        }
      }

      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    }

    parseBlock();
    block.done(JSElementTypes.CATCH_BLOCK);
  }

  private void parseThrowStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.THROW_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();

    // A line break directly after `throw` is an error and no expression is parsed. The trailing
    // semicolon is optional here, unlike return, break and continue.
    if (!hasLineTerminatorBefore(builder)) {
      myJavaScriptParser.getExpressionParser().parseExpression();
      checkForSemicolon();
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
    }

    statement.done(JSElementTypes.THROW_STATEMENT);
  }

  private void parseSwitchStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.SWITCH_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();

    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen");

    myJavaScriptParser.getExpressionParser().parseExpression();

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");

    // Whether `{` was matched decides below whether the closing `}` is consumed.
    final boolean hadLBrace = checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace");
    // Clauses are read until `}`; at end of input the statement is closed early with an error so
    // the loop cannot run forever.
    while (builder.getTokenType() != JSTokenTypes.RBRACE) {
      if (builder.eof()) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.unexpected.end.of.file"));
        statement.done(JSElementTypes.SWITCH_STATEMENT);
        return;
      }

      parseCaseOrDefaultClause();
    }

    // Without a matched `{`, a `}` reached here is left for the enclosing block.
    if (hadLBrace) {
      builder.advanceLexer();
    }

    statement.done(JSElementTypes.SWITCH_STATEMENT);
  }

  /**
   * Parses one case or default clause and the statements up to the next case, default, `}` or end
   * of input. Any other first token gets an error but is still consumed, so the switch loop always
   * advances.
   */
  private void parseCaseOrDefaultClause() {
    final IElementType firstToken = builder.getTokenType();

    final PsiBuilder.Marker clause = builder.mark();
    if (firstToken != JSTokenTypes.CASE_KEYWORD && firstToken != JSTokenTypes.DEFAULT_KEYWORD) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.case.or.default"));
    }
    builder.advanceLexer();

    if (firstToken == JSTokenTypes.CASE_KEYWORD) {
      myJavaScriptParser.getExpressionParser().parseExpression();
    }

    checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon");

    while (true) {
      final IElementType token = builder.getTokenType();
      if (token == null) {
        break;
      }
      else if (token == JSTokenTypes.CASE_KEYWORD || token == JSTokenTypes.DEFAULT_KEYWORD) {
        break;
      }
      else if (token == JSTokenTypes.RBRACE) {
        break;
      }
      else {
        parseStatement();
      }
    }

    clause.done(JSElementTypes.CASE_CLAUSE);
  }

  private void parseWithStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.WITH_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();

    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen");

    myJavaScriptParser.getExpressionParser().parseExpression();

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");

    parseStatement();
    statement.done(JSElementTypes.WITH_STATEMENT);
  }

  /**
   * A line break after `return` ends the statement with no value: `return\nx;` gives an empty
   * return, and `x;` is parsed as the next statement.
   */
  private void parseReturnStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.RETURN_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();

    final boolean hasNewLine = hasLineTerminatorBefore(builder);

    if (!hasNewLine) {
      myJavaScriptParser.getExpressionParser().parseExpressionOptional();
    }
    forceCheckForSemicolon();

    statement.done(JSStubElementTypes.RETURN_STATEMENT);
  }

  private void parseBreakStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.BREAK_KEYWORD);
    parseBreakAndContinue(JSElementTypes.BREAK_STATEMENT);
  }

  private void parseContinueStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.CONTINUE_KEYWORD);
    parseBreakAndContinue(JSElementTypes.CONTINUE_STATEMENT);
  }

  /**
   * A label is consumed only when it is an identifier on the same line as the keyword; the
   * semicolon rule is then enforced either way.
   */
  private void parseBreakAndContinue(@NotNull IElementType elementType) {
    final PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();

    if (!hasLineTerminatorBefore(builder) && isIdentifierToken(builder.getTokenType())) {
      builder.advanceLexer();
    }

    forceCheckForSemicolon();

    statement.done(elementType);
  }

  private void parseIterationStatement() {
    final IElementType tokenType = builder.getTokenType();

    if (tokenType == JSTokenTypes.DO_KEYWORD) {
      parseDoWhileStatement();
    }
    else if (tokenType == JSTokenTypes.WHILE_KEYWORD) {
      parseWhileStatement();
    }
    else if (tokenType == JSTokenTypes.FOR_KEYWORD) {
      parseForStatement();
    }
    else {
      // Callers dispatch here only on do, while or for, so this branch marks an internal
      // inconsistency.
      LOG.error("Unknown iteration statement");
    }
  }

  private void parseForStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.FOR_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();

    // The header reports whether it was a for-in/for-of header, which decides the node type below.
    final boolean forin = parseForLoopHeader();

    parseStatement();
    statement.done(forin ? JSElementTypes.FOR_IN_STATEMENT : JSElementTypes.FOR_STATEMENT);
  }

  /**
   * Consumes `for` and an optional `each`, then returns the result of parseForLoopHeaderCondition.
   */
  public boolean parseForLoopHeader() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.FOR_KEYWORD);
    builder.advanceLexer();
    final boolean hasEach = builder.getTokenType() == JSTokenTypes.EACH_KEYWORD;
    if (hasEach) builder.advanceLexer();
    return parseForLoopHeaderCondition();
  }

  /**
   * Parses the parenthesised header and returns true for in/of loops. Example: `(let x of xs)`
   * parses the var statement, sees `of`, and returns true. `(i = 0; i < n; i++)` takes the
   * semicolon branch, and `(;;)` does too, with empty true and both optional expressions absent.
   */
  protected boolean parseForLoopHeaderCondition() {
    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen");

    IElementType firstToken = builder.getTokenType();
    boolean empty;
    boolean isUsingDeclaration = isUsingDeclaration();
    if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.contains(firstToken) || isUsingDeclaration) {
      // Declarations in the header are parsed in for-initialization context: no semicolon check,
      // and their initializers are parsed with `in` disallowed.
      parseVarStatementNoMarker(true, startAttributeListOwner());
      empty = false;
    } else {
      empty = !myJavaScriptParser.getExpressionParser().parseExpressionOptional(false, false);
    }

    boolean forInOrOf = false;

    if (builder.getTokenType() == JSTokenTypes.SEMICOLON) {
      builder.advanceLexer();

      myJavaScriptParser.getExpressionParser().parseExpressionOptional();

      if (builder.getTokenType() == JSTokenTypes.SEMICOLON) {
        builder.advanceLexer();
      }
      else {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.semicolon"));
      }

      myJavaScriptParser.getExpressionParser().parseExpressionOptional();
    }
    else if (builder.getTokenType() != JSTokenTypes.IN_KEYWORD && builder.getTokenType() != JSTokenTypes.OF_KEYWORD) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.forloop.in.or.semicolon"));
    }
    else {
      forInOrOf = true;
      if (empty) {
        // An in/of loop needs a left side: `for (in obj)` reaches this error.
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.forloop.left.hand.side.expression.or.variable.declaration"));
      }
      // `using` declarations may appear in for-of but not for-in headers.
      if (isUsingDeclaration && builder.getTokenType() == JSTokenTypes.IN_KEYWORD) builder.error(JavaScriptBundle.message("javascript.parser.message.expected.forloop.using.not.allowed.in.for-in"));

      builder.advanceLexer();

      myJavaScriptParser.getExpressionParser().parseExpression();
    }

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");

    return forInOrOf;
  }

  private void parseWhileStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.WHILE_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();

    builder.advanceLexer();
    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen");
    myJavaScriptParser.getExpressionParser().parseExpression();
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");

    parseStatement();
    statement.done(JSElementTypes.WHILE_STATEMENT);
  }

  /**
   * Parses `do` statement `while (cond)`; the trailing semicolon is optional here.
   */
  private void parseDoWhileStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.DO_KEYWORD);

    final PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();

    parseStatement();

    checkMatches(builder, JSTokenTypes.WHILE_KEYWORD, "javascript.parser.message.expected.while.keyword");
    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen");
    myJavaScriptParser.getExpressionParser().parseExpression();
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");

    checkForSemicolon();
    statement.done(JSElementTypes.DOWHILE_STATEMENT);
  }

  /**
   * Else-if chains are handled in a loop, not by recursion, so long chains do not deepen the call
   * stack. Each `if` in the chain gets a marker; they are completed innermost first, because a
   * later marker lies inside the earlier ones. Example: `if (a) x; else if (b) y; else z;` stores
   * m1 and loops; m2 covers `if (b) y; else z;`, so m2.done runs before m1.done and m1 encloses
   * m2.
   */
  private void parseIfStatement() {
    List<PsiBuilder.Marker> ifMarkers = null;
    PsiBuilder.Marker ifStatement;
    while (true) {
      LOG.assertTrue(builder.getTokenType() == JSTokenTypes.IF_KEYWORD);

      ifStatement = builder.mark();

      parseIfStatementHeader();
      parseStatement();
      if (builder.getTokenType() == JSTokenTypes.ELSE_KEYWORD) {
        builder.advanceLexer();

        if (builder.getTokenType() == JSTokenTypes.IF_KEYWORD) {
          if (ifMarkers == null) {
            ifMarkers = new ArrayList<PsiBuilder.Marker>();
          }
          // Past MAX_TREE_DEPTH stored markers, further else-if levels are dropped, so those ifs
          // get no IF_STATEMENT node of their own, which caps the tree depth.
          if (ifMarkers.size() < MAX_TREE_DEPTH) {
            ifMarkers.add(ifStatement);
          }
          else {
            ifStatement.drop();
          }
          continue;
        }

        parseStatement();
      }
      break;
    }

    ifStatement.done(JSElementTypes.IF_STATEMENT);
    if (ifMarkers != null) {
      for (int i = ifMarkers.size() - 1; i >= 0; i--) {
        ifMarkers.get(i).done(JSElementTypes.IF_STATEMENT);
      }
    }
  }

  /**
   * Consumes `if (`, the condition and `)`. Any stray `||` or `==` tokens left after the condition
   * are skipped without an error before `)` is matched.
   */
  public void parseIfStatementHeader() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.IF_KEYWORD);
    builder.advanceLexer();

    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen");

    myJavaScriptParser.getExpressionParser().parseExpression();

    while (builder.getTokenType() == JSTokenTypes.OROR || builder.getTokenType() == JSTokenTypes.EQEQ) {
      builder.advanceLexer();
    }

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
  }

  protected void parseEmptyStatement() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.SEMICOLON);
    final PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    statement.done(JSElementTypes.EMPTY_STATEMENT);
  }

  /**
   * Expects a var modifier or `await using` as the current token, and completes the given marker
   * as a VAR_STATEMENT. In for-initialization context no semicolon is checked, and initializers
   * are parsed with `in` disallowed so `for (var x = a in b)` is not misread.
   */
  protected void parseVarStatementNoMarker(boolean inForInitializationContext, @NotNull PsiBuilder.Marker var) {
    LOG.assertTrue(JSTokenTypes.VAR_MODIFIERS.contains(builder.getTokenType()) || JSTokenTypes.AWAIT_KEYWORD == builder.getTokenType() && JSTokenTypes.USING_KEYWORD == builder.lookAhead(1));

    if (builder.getUserData(withinInterfaceKey) != null) {
      builder.error(JavaScriptBundle.message("interface.should.have.no.variable.declarations"));
    }

    // `await using` takes two tokens; every other form takes one keyword.
    final boolean isAwaitUsing = builder.getTokenType() == JSTokenTypes.AWAIT_KEYWORD;
    builder.advanceLexer();
    if (isAwaitUsing && builder.getTokenType() == JSTokenTypes.USING_KEYWORD) {
      builder.advanceLexer();
    }
    parseVarList(inForInitializationContext);

    if (!inForInitializationContext) {
      forceCheckForSemicolon();
    }

    var.done(JSStubElementTypes.VAR_STATEMENT);
    var.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /**
   * Reads at least one declaration, then keeps going while a comma follows; the comma check only
   * runs from the second item on.
   */
  protected void parseVarList(boolean inForInitializationContext) {
    boolean first = true;
    do {
      if (first) {
        first = false;
      }
      else {
        checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma");
      }

      parseVarDeclaration(getVariableElementType(), true, !inForInitializationContext);
    }
    while (builder.getTokenType() == JSTokenTypes.COMMA);
  }

  /**
   * Consumes an optional `;` and reports whether it was there; missing semicolons are never
   * reported here.
   */
  public boolean checkForSemicolon() {
    final IElementType tokenType = builder.getTokenType();

    if (tokenType == JSTokenTypes.SEMICOLON) {
      builder.advanceLexer();
      return true;
    }

    return false;
  }

  /**
   * Automatic semicolon insertion rule: a missing `;` is only accepted before a token that starts
   * a new line. Example: `a = 1 b = 2` gets an error before `b`, while the same on two lines does
   * not.
   */
  public void forceCheckForSemicolon() {
    final boolean b = checkForSemicolon();
    if (!b && !hasLineTerminatorBefore(builder)) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.newline.or.semicolon"));
    }
  }

  /**
   * A destructuring pattern builds its own node through the expression parser and returns early.
   * Otherwise the node covers the name, an optional type annotation and an optional `=
   * initializer`. allowIn is passed on to the initializer's assignment expression.
   */
  public void parseVarDeclaration(@NotNull final IElementType varType, boolean allowTypeDeclaration, boolean allowIn) {
    if (myJavaScriptParser.getFunctionParser().willParseDestructuringAssignment()) {
      myJavaScriptParser.getExpressionParser().parseDestructuringElement(varType, true, false);
      return;
    }
    final PsiBuilder.Marker var = builder.mark();
    if (!parseVarName(var)) return;

    if (allowTypeDeclaration) {
      myJavaScriptParser.getTypeParser().tryParseType();
    }

    if (builder.getTokenType() == JSTokenTypes.EQ) {
      parseVariableInitializer(allowIn);
    }

    var.done(varType);
    var.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  public IElementType getVariableElementType() {
    return JSStubElementTypes.VARIABLE;
  }

  /**
   * On a non-identifier the bad token is skipped after the error and the marker is dropped, so no
   * empty variable node is left.
   */
  protected boolean parseVarName(PsiBuilder.Marker var) {
    if (!isIdentifierToken(builder.getTokenType())) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.variable.name"));
      builder.advanceLexer();
      var.drop();
      return false;
    } else {
      builder.advanceLexer();
      return true;
    }
  }

  /**
   * True only for an explicit TRUE; null (outside any block body) and FALSE (package or class
   * body) both give false.
   */
  protected boolean isBlockBodyContext() {
    return Boolean.TRUE.equals(builder.getUserData(IS_BLOCK_BODY_CONTEXT));
  }

  /**
   * Consumes `=` and parses one assignment expression; a missing value is reported but nothing
   * more is consumed.
   */
  protected void parseVariableInitializer(boolean allowIn) {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.EQ);
    builder.advanceLexer();

    if (!myJavaScriptParser.getExpressionParser().parseAssignmentExpression(allowIn)) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
    }
  }

  public void parseBlock() {
    parseBlockOrFunctionBody(BlockType.BLOCK);
  }

  public boolean parseFunctionBody() {
    return parseBlockOrFunctionBody(BlockType.FUNCTION_BODY);
  }

  /**
   * Accepts only identifier tokens; import aliases use this, while export aliases use
   * checkIdentifierName.
   */
  protected boolean checkIdentifier() {
    if (isIdentifierToken(builder.getTokenType())) {
      builder.advanceLexer();
      return true;
    }
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
    return false;
  }

  /**
   * Checks against JSKeywordSets.IDENTIFIER_NAMES rather than isIdentifierToken, so a different
   * set of tokens is accepted than in checkIdentifier.
   */
  protected boolean checkIdentifierName() {
    final IElementType type = builder.getTokenType();
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(type)) {
      builder.advanceLexer();
      return true;
    }
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.name"));
    return false;
  }

  /**
   * Without `from`, an error is recorded and no FROM_CLAUSE node is made. With it, the node covers
   * `from` and the module string, and a literal error is reported after the literal has been
   * consumed.
   */
  protected void parseES6FromDeclaration() {
    if (builder.getTokenType() != JSTokenTypes.FROM_KEYWORD) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.from"));
      return;
    }

    final PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();

    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      final String literalError = ExpressionParser.validateLiteralText(builder.getTokenText());
      builder.advanceLexer();
      if (literalError != null) {
        builder.error(literalError);
      }
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.string.literal"));
    }

    marker.done(ES6StubElementTypes.FROM_CLAUSE);
  }

  /**
   * Parses an optional `with { key: "value", ... }` or `assert { ... }` clause after a module
   * specifier. It must start on the same line; otherwise nothing is consumed. Keys are identifier
   * names or string literals and values must be string literals. A trailing comma is accepted
   * because the loop rechecks for `}` after each comma.
   */
  private void parseWithClause() {
    if (hasLineTerminatorBefore(builder)) return;

    final IElementType firstToken = builder.getTokenType();
    if (firstToken != JSTokenTypes.ASSERT_KEYWORD && firstToken != JSTokenTypes.WITH_KEYWORD) return;

    final PsiBuilder.Marker withClause = builder.mark();
    builder.advanceLexer();

    if (!checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      withClause.done(ES6ElementTypes.WITH_CLAUSE);
      return;
    }

    while (builder.getTokenType() != JSTokenTypes.RBRACE) {
      final PsiBuilder.Marker withEntry = builder.mark();
      final IElementType assertionKey = builder.getTokenType();

      // On a bad key, a bad colon or a bad value, the current entry is still closed before
      // breaking, so no marker is left open.
      if (assertionKey != JSTokenTypes.STRING_LITERAL && !myJavaScriptParser.isIdentifierName(assertionKey)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier.string.literal.or.rbrace"));
        withEntry.done(ES6ElementTypes.WITH_ENTRY);
        break;
      }

      builder.advanceLexer();

      if (!checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
        withEntry.done(ES6ElementTypes.WITH_ENTRY);
        break;
      }

      if (!checkMatches(builder, JSTokenTypes.STRING_LITERAL, "javascript.parser.message.expected.string.literal")) {
        withEntry.done(ES6ElementTypes.WITH_ENTRY);
        break;
      }

      withEntry.done(ES6ElementTypes.WITH_ENTRY);

      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else {
        break;
      }
    }

    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    withClause.done(ES6ElementTypes.WITH_CLAUSE);
  }

  protected boolean tryParseES6ExportStatement() {
    return tryParseES6ExportStatement(builder.mark());
  }

  /**
   * Example: `export * from "m"`, `export { a }` and `export x from "m"` go to
   * parseES6ExportDeclarationBody; `export default 1` goes to the default-assignment path.
   * Anything else, such as `export const`, drops the marker without consuming and returns false.
   * With a dialect's type-export keyword, the token after it is inspected and both tokens are
   * consumed.
   */
  protected boolean tryParseES6ExportStatement(final PsiBuilder.Marker marker) {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD);

    IElementType nextTokenType = builder.lookAhead(1);

    boolean parseTypeExports = shouldParseTypeExports(nextTokenType);
    if (parseTypeExports) {
      nextTokenType = builder.lookAhead(2);
    }
    if (nextTokenType == JSTokenTypes.MULT ||
        nextTokenType == JSTokenTypes.LBRACE ||
        isExportDefaultBinding()) {
      builder.advanceLexer();
      if (parseTypeExports) builder.advanceLexer();
      parseES6ExportDeclarationBody(marker);
      return true;
    }
    else if (nextTokenType == JSTokenTypes.DEFAULT_KEYWORD) {
      parseES6ExportDefaultAssignmentNoMarker(marker);
      return true;
    }
    marker.drop();
    return false;
  }

  /**
   * True when the token after `export` is an identifier or `default`, and the one after that is
   * `from` or `,`.
   */
  protected boolean isExportDefaultBinding() {
    IElementType nextTokenType = builder.lookAhead(1);
    if ((isIdentifierToken(nextTokenType) || nextTokenType == JSTokenTypes.DEFAULT_KEYWORD)) {
      nextTokenType = builder.lookAhead(2);
      return nextTokenType == JSTokenTypes.FROM_KEYWORD || nextTokenType == JSTokenTypes.COMMA;
    }
    return false;
  }

  /**
   * Handles `import "m"`, `import clause from "m"` and the invalid `import from "m"`, each
   * followed by an optional with clause and the semicolon rule. needError records whether no
   * import clause could be parsed.
   */
  protected void parseES6ImportStatement() {
    PsiBuilder.Marker marker = builder.mark();

    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.IMPORT_KEYWORD);
    builder.advanceLexer();
    boolean needError;
    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      needError = false;
      String literalError = ExpressionParser.validateLiteralText(builder.getTokenText());
      builder.advanceLexer();
      if (literalError != null) {
        builder.error(literalError);
      }
      parseWithClause();
    }
    else {
      // `from` directly followed by a string means the clause is missing: a specific error is
      // recorded, and needError stays false so only one error appears. `import from from "m"`
      // instead goes through parseES6ImportClause, where the first `from` can be a default
      // binding.
      if (builder.getTokenType() != JSTokenTypes.FROM_KEYWORD ||
          !JSTokenTypes.STRING_LITERALS.contains(builder.lookAhead(1))) {
        needError = !parseES6ImportClause();
      } else {
        needError = false;
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.import.value"));
      }
      parseES6FromDeclaration();
      parseWithClause();
    }

    if (needError) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier.string.literal.or.lbrace"));
    }
    forceCheckForSemicolon();
    marker.done(ES6StubElementTypes.IMPORT_DECLARATION);
  }

  /**
   * Dialect hook; the base never treats a token after `export` as a type-export keyword.
   */
  protected boolean shouldParseTypeExports(IElementType nextTokenType) {
    return false;
  }

  /**
   * Dialect hook; the base never treats the first import-clause token as a type-import keyword.
   */
  protected boolean shouldParseTypeImports(IElementType nextTokenType) {
    return false;
  }

  /**
   * Returns true when a default binding, a named list or a namespace import was parsed.
   */
  protected boolean parseES6ImportClause() {
    if (shouldParseTypeImports(builder.getTokenType())) {
      final IElementType nextToken = builder.lookAhead(1);
      // The type keyword is skipped only when it cannot itself be the default binding. Example:
      // `import type from "m"` keeps `type` as the binding, since FROM is followed by a string;
      // `import type from from "m"` and `import type { A } from "m"` skip it.
      if (nextToken == JSTokenTypes.FROM_KEYWORD ? builder.lookAhead(2) != JSTokenTypes.STRING_LITERAL
                                                 : (nextToken == JSTokenTypes.MULT || nextToken == JSTokenTypes.LBRACE || isIdentifierToken(nextToken))) {
        builder.advanceLexer();
      }
    }

    boolean parsedAnything = false;
    boolean expectedComma = false;
    if (isIdentifierToken(builder.getTokenType())) {
      parsedAnything = true;
      PsiBuilder.Marker importedBinding = builder.mark();
      builder.advanceLexer();
      importedBinding.done(ES6StubElementTypes.IMPORTED_BINDING);
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else {
        // A default binding with no comma after it still allows `from`; the flag only matters if a
        // named list or namespace import follows, as in `import a { b }`.
        expectedComma = true;
      }
    }

    if (builder.getTokenType() == JSTokenTypes.LBRACE || builder.getTokenType() == JSTokenTypes.MULT) {
      parsedAnything = true;
      if (expectedComma) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma"));
      }
      if (builder.getTokenType() == JSTokenTypes.LBRACE) {
        PsiBuilder.Marker list = builder.mark();
        parseES6ImportOrExportNamedList(true);
        list.done(ES6StubElementTypes.NAMED_IMPORTS);
      }
      else {
        parseES6NamespaceImport();
      }
    }

    return parsedAnything;
  }

  /**
   * Parses `* as name`; the single IMPORTED_BINDING node covers the star, `as` and the name, even
   * when the name is missing.
   */
  protected void parseES6NamespaceImport() {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.MULT);
    PsiBuilder.Marker importedBinding = builder.mark();

    builder.advanceLexer();
    if (checkMatches(builder, JSTokenTypes.AS_KEYWORD, "javascript.parser.message.expected.as")) {

      if (isIdentifierToken(builder.getTokenType())) {
        builder.advanceLexer();
      }
    }

    importedBinding.done(ES6StubElementTypes.IMPORTED_BINDING);
  }

  /**
   * Two passes. The first, lenient pass records comma errors and carries on. If it meets a token
   * that cannot be a specifier it returns false; the stream is then rewound and the strict pass
   * stops at the first problem, leaving the rest for later parsing. Example: `{ a ; }` fails the
   * lenient pass at `;`; the strict pass parses `a`, reports "expected comma or rbrace" and leaves
   * `;` unconsumed.
   */
  protected void parseES6ImportOrExportNamedList(boolean isImportClause) {
    final PsiBuilder.Marker marker = builder.mark();
    if (!tryParseES6ImportOrExportNamedList(isImportClause, false)) {
      marker.rollbackTo();
      tryParseES6ImportOrExportNamedList(isImportClause, true);
    } else {
      marker.drop();
    }
  }

  /**
   * Expects `{`. Returns true once `}` is consumed, or when the strict pass breaks out at an
   * unexpected token; returns false only when a specifier could not be parsed.
   */
  private boolean tryParseES6ImportOrExportNamedList(boolean isImportClause, boolean stopOnFirstError) {
    assert builder.getTokenType() == JSTokenTypes.LBRACE;
    builder.advanceLexer();

    while (true) {
      if (builder.getTokenType() == JSTokenTypes.RBRACE) {
        builder.advanceLexer();
        return true;
      }
      // An empty slot such as `{ , a }` is reported and the comma skipped, so the loop always
      // advances.
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.import.specifier"));
        builder.advanceLexer();
        continue;
      }

      advanceIfAt();

      if (!parseES6ImportOrExportSpecifier(isImportClause, builder.mark(), stopOnFirstError)) {
        return false;
      }

      IElementType nextToken = builder.getTokenType();
      if (nextToken == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (nextToken == JSTokenTypes.RBRACE) {
      }
      else {
        if (stopOnFirstError) {
          break;
        }
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma"));
      }
    }

    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma.or.rbrace"));

    return true;
  }

  /**
   * Names that are not identifier tokens and not `default` need an `as` alias, as in `{ class as c
   * }`. In the strict pass such a name without `as` right after it fails without consuming
   * anything; in the lenient pass it is consumed and the missing `as` is reported. Import aliases
   * must be identifiers, export aliases may be any identifier name.
   */
  protected boolean parseES6ImportOrExportSpecifier(boolean isImport, @NotNull PsiBuilder.Marker marker, boolean stopOnFirstError) {
    final IElementType firstToken = builder.getTokenType();
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(firstToken)) {

      boolean needAlias = !isIdentifierToken(firstToken) &&
                          firstToken != JSTokenTypes.DEFAULT_KEYWORD;
      if (!stopOnFirstError || !needAlias || builder.lookAhead(1) == JSTokenTypes.AS_KEYWORD) {
        builder.advanceLexer();

        if (builder.getTokenType() == JSTokenTypes.AS_KEYWORD) {
          final PsiBuilder.Marker alias = builder.mark();
          builder.advanceLexer();
          advanceIfAt();
          if (isImport) {
            checkIdentifier();
          }
          else {
            checkIdentifierName();
          }
          alias.done(isImport ? ES6StubElementTypes.IMPORT_SPECIFIER_ALIAS : ES6StubElementTypes.EXPORT_SPECIFIER_ALIAS);
        }
        else if (needAlias) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.as"));
        }

        marker.done(isImport ? ES6StubElementTypes.IMPORT_SPECIFIER : ES6StubElementTypes.EXPORT_SPECIFIER);
        marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
        return true;
      }
    }

    marker.drop();
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.name"));
    return false;
  }

  private void advanceIfAt() {
    if (builder.getTokenType() == JSTokenTypes.AT && JSKeywordSets.IDENTIFIER_NAMES.contains(builder.lookAhead(1))) {
      builder.advanceLexer();
    }
  }

  /**
   * Called with `export` (and any type keyword) already consumed; parses an optional default
   * binding, then `*`, `* as name` or a named list, then an optional from clause. isFromRequired
   * forces the from clause after a default binding or `*`, while `export { a }` parses one only if
   * `from` is actually next. After `x,` another element must follow.
   */
  protected void parseES6ExportDeclarationBody(final PsiBuilder.Marker exportDeclaration) {
    boolean isFromRequired = false;
    boolean isNextElementRequired = true;
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(builder.getTokenType())) {
      PsiBuilder.Marker exportedDefaultBinding = builder.mark();
      builder.advanceLexer();
      exportedDefaultBinding.done(ES6StubElementTypes.EXPORTED_DEFAULT_BINDING);
      isFromRequired = true;

      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else {
        isNextElementRequired = false;
      }
    }

    if (builder.getTokenType() == JSTokenTypes.MULT) {
      isFromRequired = true;
      if (isNamespaceExport()) {
        PsiBuilder.Marker namespaceExport = builder.mark();
        builder.advanceLexer();
        // Consumes `*` and `as`; isNamespaceExport has already confirmed that `as` follows.
        builder.advanceLexer();
        checkIdentifierName();
        namespaceExport.done(ES6StubElementTypes.NAMESPACE_EXPORT);
      }
      else {
        builder.advanceLexer();
      }
    }
    else if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      parseES6ImportOrExportNamedList(false);
    }
    else if (isNextElementRequired) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.mult.or.lbrace"));
    }

    if (isFromRequired || builder.getTokenType() == JSTokenTypes.FROM_KEYWORD) {
      parseES6FromDeclaration();
      parseWithClause();
    }
    forceCheckForSemicolon();
    exportDeclaration.done(ES6StubElementTypes.EXPORT_DECLARATION);
  }

  /**
   * One-token lookahead from `*`: `* as` means a namespace export.
   */
  protected boolean isNamespaceExport() {
    return builder.lookAhead(1) == JSTokenTypes.AS_KEYWORD;
  }

  /**
   * Consumes `export default`, parses the exported value, applies the semicolon rule and lets the
   * node take in a preceding doc comment.
   */
  private void parseES6ExportDefaultAssignmentNoMarker(final PsiBuilder.Marker marker) {
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD);
    builder.advanceLexer();
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.DEFAULT_KEYWORD);
    builder.advanceLexer();
    parseES6ExportDefaultAssignmentBody();
    forceCheckForSemicolon();
    marker.done(ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT);
    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  /**
   * A class gets an empty attribute-list node and is parsed as a class expression whose name may
   * be omitted; `function` is parsed as a function expression; anything else as one assignment
   * expression.
   */
  protected void parseES6ExportDefaultAssignmentBody() {
    if (builder.getTokenType() == JSTokenTypes.CLASS_KEYWORD) {
      final PsiBuilder.Marker classMarker = builder.mark();

      final PsiBuilder.Marker modifierList = builder.mark();
      modifierList.done(myJavaScriptParser.getFunctionParser().getAttributeListElementType());

      parseClassNoMarker(classMarker, true, true);

    }
    else if (builder.getTokenType() == JSTokenTypes.FUNCTION_KEYWORD) {
      myJavaScriptParser.getFunctionParser().parseFunctionExpression();
    }
    else {
      myJavaScriptParser.getExpressionParser().parseAssignmentExpression(false);
    }
  }

  /**
   * Package and class bodies are parsed right here, statement by statement, without a node of
   * their own, and return false on a missing brace. All other kinds go to parseBlockNoMarker,
   * which builds a BLOCK_STATEMENT node.
   */
  protected boolean parseBlockOrFunctionBody(@NotNull BlockType type) {
    if (type == BlockType.PACKAGE_OR_CLASS_BODY) {
      if (builder.getTokenType() != JSTokenTypes.LBRACE) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lbrace"));
        return false;
      }
      builder.advanceLexer();

      while (builder.getTokenType() != JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.missing.rbrace"));
          return false;
        }
        doParseStatement();
      }

      builder.advanceLexer();
      return true;
    }
    return parseBlockNoMarker(type, builder.mark());
  }

  /**
   * Without `{`, arrow bodies, and function bodies in dialects with expression closures, may be a
   * single expression; then the marker is dropped and true returned. Otherwise the marker is
   * rolled back, undoing any partial expression, and a missing-brace error is recorded.
   */
  private boolean parseBlockNoMarker(BlockType type, @NotNull PsiBuilder.Marker block) {
    if (builder.getTokenType() != JSTokenTypes.LBRACE) {
      DialectOptionHolder dialect = builder.getUserData(JS_DIALECT_KEY);
      boolean allowExpressionAsFunctionBody = type == BlockType.ARROW_FUNCTION_BODY || type == BlockType.FUNCTION_BODY && dialect != null && dialect.hasFeature(JSLanguageFeature.EXPRESSION_CLOSURES);
      if (allowExpressionAsFunctionBody && myJavaScriptParser.getExpressionParser().parseAssignmentExpression(true)) {
        block.drop();
        return true;
      }
      block.rollbackTo();
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lbrace"));
      return false;
    }

    // The block's extent is found by a raw token scan, the lexer is moved past it, and collapse
    // turns the range into one BLOCK_STATEMENT node without children, so the statements inside are
    // not parsed here.
    var pair = findParserPosToParseBlockUntil();
    int pos = pair.first;
    boolean completeBlocks = pair.second;
    builder.rawAdvanceLexer(pos);
    if (!completeBlocks) builder.error(JavaScriptBundle.message("javascript.parser.message.missing.rbrace"));

    block.collapse(JSElementTypes.BLOCK_STATEMENT);
    return completeBlocks;
  }

  /**
   * Kinds of brace-delimited bodies; each kind decides how contents are parsed and which value
   * IS_BLOCK_BODY_CONTEXT gets.
   */
  public enum BlockType {
    FUNCTION_BODY,
    ARROW_FUNCTION_BODY,
    BLOCK,
    PACKAGE_OR_CLASS_BODY
  }

  /**
   * Maps the flag to an offset limit. With 0, the first consumed `}` already lies past the limit,
   * so parsing stops there. With Integer.MAX_VALUE it never stops at a brace and goes on to end of
   * input.
   */
  public final void parseBlockBodyDeeply(@NotNull BlockType type, boolean stopAfterFirstRBrace) {
    parseBlockBodyDeeply(type, stopAfterFirstRBrace ? 0 : Integer.MAX_VALUE);
  }

  /**
   * Parses the contents of a body fully, statement by statement. A missing `{` is reported but one
   * token is still consumed. Only function, arrow and block bodies are supported by the loop
   * below; other kinds fail its assertion.
   */
  protected void parseBlockBodyDeeply(@NotNull BlockType type, int stopAfterOffset) {
    if (builder.getTokenType() != JSTokenTypes.LBRACE) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lbrace"));
    }
    builder.advanceLexer();

    // The previous context value is saved and restored at the end, so nested bodies do not leak
    // their value to the caller.
    Boolean prevIsBlockBodyContext = builder.getUserData(IS_BLOCK_BODY_CONTEXT);
    if (type == BlockType.FUNCTION_BODY || type == BlockType.ARROW_FUNCTION_BODY || type == BlockType.BLOCK) {
      builder.putUserData(IS_BLOCK_BODY_CONTEXT, Boolean.TRUE);
    } else {
      builder.putUserData(IS_BLOCK_BODY_CONTEXT, Boolean.FALSE);
    }

    boolean rBraceFound = false;
    while (!builder.eof()) {
      if (builder.getTokenType() != JSTokenTypes.RBRACE) {
        // Function bodies accept source elements, including function declarations and
        // import/export forms; plain blocks accept statements only.
        if (type == BlockType.FUNCTION_BODY || type == BlockType.ARROW_FUNCTION_BODY) {
          parseSourceElement();
        } else {
          assert type == BlockType.BLOCK;
          parseStatement();
        }
        continue;
      }
      builder.advanceLexer();
      rBraceFound = true;
      // Stops after the first `}` whose end lies past stopAfterOffset; other `}` tokens are
      // consumed and the loop goes on.
      if (builder.getCurrentOffset() > stopAfterOffset) break;
    }
    builder.putUserData(StatementParser.IS_BLOCK_BODY_CONTEXT, prevIsBlockBodyContext);
    if (!rBraceFound) builder.error(JavaScriptBundle.message("javascript.parser.message.missing.rbrace"));
  }

  /**
   * Returns how many raw tokens the block spans from the current `{` and whether its braces were
   * complete. Without `{` it returns (0, true), so the caller does not move.
   */
  private Pair<Integer, Boolean> findParserPosToParseBlockUntil() {
    if (builder.getTokenType() != JSTokenTypes.LBRACE) return Pair.pair(0, true);

    // Feeds raw tokens from the current position to JSLexerUtil; pos ends up as the count of
    // tokens taken, which becomes the raw advance distance.
    class TokenLookaheadIterator implements Iterator<IElementType> {
      public int pos = 0;
      /**
       * Holds the next raw token in advance; rawLookup returning null ends the iteration.
       */
      private IElementType next = builder.rawLookup(pos);

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public IElementType next() {
        final IElementType result = next;
        ++pos;
        next = builder.rawLookup(pos);

        return result;
      }
    }
    var iterator = new TokenLookaheadIterator();
    // The boolean returned here becomes completeBlocks, and false makes the caller report a
    // missing `}`.
    final boolean completeBlocks = JSLexerUtil.advanceBlockStatement(iterator);
    return Pair.pair(iterator.pos, completeBlocks);
  }
}
