package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Parser for functions: declarations, expressions, object literal and class methods, arrow functions, their
 * parameter lists and attribute lists (modifiers and decorators).
 */
public class FunctionParser<T extends JavaScriptParser> extends JavaScriptParserBase<T> {
  /**
   * Where a function stands; it decides whether a name is required and which element type closes the function.
   */
  public enum Context {
    SOURCE_ELEMENT, EXPRESSION, PROPERTY, METHOD
  }

  /**
   * Whether function bodies may be left out (declarations, overloads) in the code being parsed.
   */
  public enum MethodEmptiness {
    ALWAYS, POSSIBLY
  }

  public static final Key<MethodEmptiness> methodsEmptinessKey = Key.create("js.methods.emptiness");
  /**
   * Set when an "async" modifier was read before the function that is parsed next.
   */
  public static final Key<Boolean> HAD_ASYNC_MODIFIER_KEY = Key.create("js.had.async.modifier");

  /**
   * Whether the function parsed next is a generator: a "*" was read before or after its "function" keyword.
   */
  private boolean myIsGenerator;

  public FunctionParser(T parser) {
    super(parser);
  }

  public void setIsGenerator(boolean isGenerator) {
    myIsGenerator = isGenerator;
  }

  public boolean isFunctionDeclarationStart() {
    IElementType type = builder.getTokenType();
    return type == JSTokenTypes.FUNCTION_KEYWORD ||
           type == JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) == JSTokenTypes.FUNCTION_KEYWORD && !hasLineTerminatorAfter(builder);
  }

  public void parseFunctionDeclaration() {
    PsiBuilder.Marker function = builder.mark();
    if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) {
      PsiBuilder.Marker attributes = builder.mark();
      builder.advanceLexer();
      attributes.done(getAttributeListElementType());
      builder.putUserData(HAD_ASYNC_MODIFIER_KEY, Boolean.TRUE);
    }
    parseFunctionNoMarker(Context.SOURCE_ELEMENT, function);
  }

  public void parseFunctionExpression() {
    PsiBuilder.Marker function = builder.mark();
    parseFunctionNoMarker(Context.EXPRESSION, function);
  }

  /**
   * The function from its "function" keyword (or, for methods, its name) to the end of its body; the marker is
   * closed with the element type of the context.
   */
  public boolean parseFunctionNoMarker(@NotNull Context context, @NotNull PsiBuilder.Marker functionMarker) {
    boolean functionKeywordWasOmitted = builder.getTokenType() != JSTokenTypes.FUNCTION_KEYWORD;
    if (!functionKeywordWasOmitted) {
      builder.advanceLexer();
    }
    else if (context == Context.PROPERTY || context == Context.METHOD) {
      parseAccessorPrefix();
    }
    if (builder.getTokenType() == JSTokenTypes.MULT) {
      builder.advanceLexer();
      myIsGenerator = true;
    }

    parseFunctionName(functionKeywordWasOmitted, context);
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    parseParameterList(false);
    myJavaScriptParser.getTypeParser().tryParseType();

    MethodEmptiness emptiness = builder.getUserData(methodsEmptinessKey);
    if (builder.getTokenType() != JSTokenTypes.LBRACE && emptiness != null) {
      // a declaration without a body
      if (emptiness == MethodEmptiness.POSSIBLY) {
        myJavaScriptParser.getStatementParser().forceCheckForSemicolon();
      }
      else {
        myJavaScriptParser.getStatementParser().checkForSemicolon();
      }
    }
    else {
      myJavaScriptParser.getStatementParser().parseFunctionBody();
    }

    functionMarker.done(getFunctionElementType(context));
    functionMarker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
    // the async modifier and generator mark read before this function belonged to it
    builder.putUserData(HAD_ASYNC_MODIFIER_KEY, null);
    myIsGenerator = false;
    return true;
  }

  private IElementType getFunctionElementType(@NotNull Context context) {
    return switch (context) {
      case EXPRESSION -> getFunctionExpressionElementType();
      case PROPERTY -> myJavaScriptParser.getExpressionParser().getFunctionPropertyElementType();
      default -> getFunctionDeclarationElementType();
    };
  }

  /**
   * "get", "set" and "async" before a method name, when a name follows them.
   */
  private void parseAccessorPrefix() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.GET_KEYWORD || type == JSTokenTypes.SET_KEYWORD || type == JSTokenTypes.ASYNC_KEYWORD) {
      IElementType next = builder.lookAhead(1);
      if (next != JSTokenTypes.LPAR && next != JSTokenTypes.COMMA && next != JSTokenTypes.COLON && next != JSTokenTypes.EQ &&
          next != JSTokenTypes.SEMICOLON && next != JSTokenTypes.RBRACE) {
        if (type == JSTokenTypes.ASYNC_KEYWORD) builder.putUserData(HAD_ASYNC_MODIFIER_KEY, Boolean.TRUE);
        builder.advanceLexer();
      }
    }
  }

  /**
   * The name after "function" (optional for function expressions), or a method's property name.
   */
  public boolean parseFunctionName(final boolean functionKeywordWasOmitted, Context context) {
    IElementType type = builder.getTokenType();
    if (context == Context.PROPERTY || context == Context.METHOD) {
      if (myJavaScriptParser.getExpressionParser().isPropertyNameStart(type) || type == JSTokenTypes.PRIVATE_IDENTIFIER) {
        myJavaScriptParser.getExpressionParser().parsePropertyName();
        return true;
      }
    }
    else if (isIdentifierToken(type)) {
      builder.advanceLexer();
      return true;
    }
    else if (context == Context.EXPRESSION) {
      return true;
    }
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.function.name"));
    return false;
  }

  /**
   * "(" parameters ")". When speculative (an arrow function is tried) the list stops at the first token that
   * can't be a parameter and reports failure, so the caller can roll back.
   */
  public boolean parseParameterList(boolean speculative) {
    PsiBuilder.Marker parameterList = builder.mark();
    if (!checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")) {
      parameterList.done(getParameterListElementType());
      return false;
    }
    boolean first = true;
    while (builder.getTokenType() != JSTokenTypes.RPAR) {
      if (!first) {
        if (builder.getTokenType() != JSTokenTypes.COMMA) {
          if (speculative) {
            parameterList.drop();
            return false;
          }
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma.or.rparen"));
          break;
        }
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.RPAR) break;
      }
      else if (!isValidFirstParameterStart(builder.getTokenType()) && speculative) {
        parameterList.drop();
        return false;
      }
      first = false;
      PsiBuilder.Marker parameter = builder.mark();
      if (!parseSingleParameter(parameter)) {
        if (speculative) {
          parameterList.drop();
          return false;
        }
        break;
      }
    }
    boolean closed = checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    parameterList.done(getParameterListElementType());
    return closed;
  }

  protected boolean isValidFirstParameterStart(IElementType next) {
    return next == JSTokenTypes.DOT_DOT_DOT || next == JSTokenTypes.LBRACE || next == JSTokenTypes.LBRACKET ||
           next == JSTokenTypes.AT || JSTokenTypes.MODIFIERS.contains(next) || isParameterName(false, next);
  }

  /**
   * One parameter into the given marker, which is closed with the parameter's element type or dropped on failure.
   */
  public boolean parseSingleParameter(PsiBuilder.Marker parameterListMarker) {
    JSParseResult result = doParseSingleParameter();
    if (result.isAcceptable && result.elementType != null) {
      parameterListMarker.done(result.elementType);
      return true;
    }
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.formal.parameter.name"));
    parameterListMarker.drop();
    return false;
  }

  @NotNull
  protected JSParseResult doParseSingleParameter() {
    parseParameterAttributeList();
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer();
    }
    IElementType elementType;
    if (willParseDestructuringAssignment()) {
      myJavaScriptParser.getExpressionParser().parseDestructuringContainer(myJavaScriptParser.getStatementParser().getVariableElementType());
      elementType = JSStubElementTypes.DESTRUCTURING_PARAMETER;
    }
    else if (isParameterName(false, builder.getTokenType())) {
      builder.advanceLexer();
      elementType = getParameterType();
    }
    else {
      return JSParseResult.acceptable(false, null);
    }
    parseParameterOptionalMark();
    myJavaScriptParser.getTypeParser().tryParseType();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      if (!myJavaScriptParser.getExpressionParser().parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
    }
    return JSParseResult.acceptable(true, elementType);
  }

  /**
   * Modifiers and decorators of a parameter; plain JavaScript has none.
   */
  protected void parseParameterAttributeList() {
  }

  /**
   * The "?" of an optional parameter, in dialects that have one.
   */
  public void parseParameterOptionalMark() {
  }

  protected boolean isParameterName(boolean allowPropertyNameAsIdentifier, IElementType tokenType) {
    return allowPropertyNameAsIdentifier ? JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType) : isIdentifierToken(tokenType);
  }

  /**
   * Tries "x =>", "(params) =>" and their "async" forms at the current token; rolls back and returns false when
   * no arrow follows.
   */
  public boolean parseArrowFunction() {
    PsiBuilder.Marker function = builder.mark();
    if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) {
      IElementType next = builder.lookAhead(1);
      if (hasLineTerminatorAfter(builder) || !isAcceptableLambdaTokenAfterAsync(next)) {
        function.rollbackTo();
        return false;
      }
      PsiBuilder.Marker attributes = builder.mark();
      builder.advanceLexer();
      attributes.done(getAttributeListElementType());
    }

    IElementType type = builder.getTokenType();
    if (isIdentifierToken(type) && builder.lookAhead(1) == JSTokenTypes.EQGT) {
      PsiBuilder.Marker parameterList = builder.mark();
      PsiBuilder.Marker parameter = builder.mark();
      builder.advanceLexer();
      parameter.done(getParameterType());
      parameterList.done(getParameterListElementType());
    }
    else if (type == JSTokenTypes.LPAR || type == JSTokenTypes.LT) {
      myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
      if (builder.getTokenType() != JSTokenTypes.LPAR || !parseParameterList(true)) {
        function.rollbackTo();
        return false;
      }
      myJavaScriptParser.getTypeParser().tryParseArrowFunctionReturnType();
    }
    else {
      function.rollbackTo();
      return false;
    }

    if (builder.getTokenType() != JSTokenTypes.EQGT || hasLineTerminatorBefore(builder)) {
      function.rollbackTo();
      return false;
    }
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      myJavaScriptParser.getStatementParser().parseFunctionBody();
    }
    else if (!myJavaScriptParser.getExpressionParser().parseAssignmentExpression(true)) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
    }
    function.done(getFunctionExpressionElementType());
    return true;
  }

  protected boolean isAcceptableLambdaTokenAfterAsync(final IElementType tokenType) {
    return tokenType == JSTokenTypes.LPAR || isIdentifierToken(tokenType);
  }

  /**
   * Whether a destructuring pattern starts here, in dialects that have destructuring.
   */
  public boolean willParseDestructuringAssignment() {
    IElementType type = builder.getTokenType();
    if (!willParseDestructuringAssignment(type)) return false;
    DialectOptionHolder dialect = getDialect();
    return dialect == null || !dialect.isECMA4 || dialect.hasFeature(JSLanguageFeature.DESTRUCTURING_ASSIGNMENT);
  }

  /**
   * Whether the token opens a destructuring pattern ("{" or "[").
   */
  public static boolean willParseDestructuringAssignment(IElementType tokenType) {
    return tokenType == JSTokenTypes.LBRACE || tokenType == JSTokenTypes.LBRACKET;
  }

  /**
   * The modifiers (and decorators) before a declaration; returns whether an attribute list was built.
   */
  public boolean parseAttributesList() {
    PsiBuilder.Marker attributes = builder.mark();
    boolean parsed = tryParseES7Decorators();
    while (JSTokenTypes.MODIFIERS.contains(builder.getTokenType())) {
      IElementType next = builder.lookAhead(1);
      if (next == JSTokenTypes.LPAR || next == JSTokenTypes.EQ || next == JSTokenTypes.DOT || next == JSTokenTypes.EQGT ||
          next == JSTokenTypes.COLON || hasLineTerminatorAfter(builder) && builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) {
        break;
      }
      if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) {
        builder.putUserData(HAD_ASYNC_MODIFIER_KEY, Boolean.TRUE);
      }
      builder.advanceLexer();
      parsed = true;
    }
    if (parsed) {
      attributes.done(getAttributeListElementType());
    }
    else {
      attributes.drop();
    }
    return parsed;
  }

  public boolean hasSupportDecorators() {
    return isJSorTS();
  }

  /**
   * "@expression" decorators; returns whether there was one.
   */
  public boolean tryParseES7Decorators() {
    boolean parsed = false;
    while (builder.getTokenType() == JSTokenTypes.AT && hasSupportDecorators()) {
      PsiBuilder.Marker decorator = builder.mark();
      builder.advanceLexer();
      if (!myJavaScriptParser.getExpressionParser().parseMemberExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      decorator.done(JSStubElementTypes.ES6_DECORATOR);
      parsed = true;
    }
    return parsed;
  }

  public IElementType getAttributeListElementType() {
    return JSStubElementTypes.ATTRIBUTE_LIST;
  }

  public IElementType getParameterType() {
    return JSStubElementTypes.FORMAL_PARAMETER;
  }

  public IElementType getParameterListElementType() {
    return JSStubElementTypes.PARAMETER_LIST;
  }

  public IElementType getFunctionDeclarationElementType() {
    return JSStubElementTypes.FUNCTION_DECLARATION;
  }

  protected IElementType getFunctionExpressionElementType() {
    return JSStubElementTypes.FUNCTION_EXPRESSION;
  }
}
