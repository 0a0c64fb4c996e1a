/*
 * Recursive-descent parser for JavaScript expressions that drives a PsiBuilder. Each parse method
 * opens a marker, consumes tokens and closes the marker with an element type, or drops it when
 * nothing matched, so the tree nests the way the methods call each other. Control descends from
 * comma expressions through assignment, conditional, binary operators by priority, prefix and
 * postfix operators and member chains down to primary expressions. Arrow functions, functions,
 * classes, types and XML tags are handed to the sibling parsers reached through
 * myJavaScriptParser. Two fields, myAllowYield and myDestructuringVariableType, carry a setting
 * down through recursive calls and are restored in finally blocks so nested calls cannot leak it;
 * protected hooks with neutral defaults let subclasses change single steps.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parser for JavaScript expressions: assignments, conditional and binary operators by priority, unary and postfix
 * operators, member access and calls, and the primary expressions (literals, references, array and object literals,
 * templates, function and class expressions).
 */
public class ExpressionParser<T extends JavaScriptParser> extends JavaScriptParserBase<T> {
  /**
   * What parseBinaryRightHandSide did: nothing, so the right operand is parsed as an expression (CONTINUE); the
   * right operand was parsed by it (STOP); or it failed, and the binary chain ends there (FAIL_AND_STOP).
   */
  public enum BinaryParsingState {
    /**
     * parseBinaryExpression parses the right operand itself only on CONTINUE; on FAIL_AND_STOP it
     * still closes the current binary node, then leaves its loop.
     */
    CONTINUE, STOP, FAIL_AND_STOP
  }

  protected static final Logger LOG = Logger.getInstance(ExpressionParser.class);

  /**
   * Priorities run from 0, the loosest, shared by "||" and "??", up to 10 for "**"; a higher
   * number binds tighter, and a loop keeps going while the operator's priority is at least its
   * minimum.
   */
  private static final int OR_PRIORITY = 0;
  private static final int RELATIONAL_PRIORITY = 6;
  private static final int SHIFT_PRIORITY = 7;
  /**
   * EXPONENT_PRIORITY is the one level whose right operand is parsed at the same priority instead
   * of one higher, which makes "**" group to the right.
   */
  private static final int EXPONENT_PRIORITY = 10;

  /**
   * Whether "yield" starts a yield expression in the expression being parsed.
   */
  private boolean myAllowYield = true;

  public ExpressionParser(T parser) {
    super(parser);
  }

  /**
   * The error for a string literal's text, or null when it is well formed: it must end with its opening quote.
   */
  @Nullable
  public static String validateLiteralText(@Nullable String text) {
    // Null or empty text and text not opening with a double or single quote report no error here.
    if (text == null || text.isEmpty()) return null;
    char quote = text.charAt(0);
    if (quote != '"' && quote != '\'') return null;
    // Counts the backslashes directly before the last character, never reaching index 0, so the
    // opening quote is not counted. For "a\" (quote, a, backslash, quote) end is 3 and one
    // backslash is found, an odd count, so the closing quote is escaped and the string is
    // unterminated. With two backslashes the count is even and the text is accepted.
    int end = text.length() - 1;
    int backslashes = 0;
    for (int i = end - 1; i > 0 && text.charAt(i) == '\\'; i--) backslashes++;
    // end == 0 is a lone quote character with nothing to close it.
    if (end == 0 || text.charAt(end) != quote || backslashes % 2 != 0) {
      return JavaScriptBundle.message("javascript.parser.message.unterminated.string");
    }
    return null;
  }

  public void parseExpression() {
    // Records the error at the current token without consuming anything, so the caller's recovery
    // sees the same token.
    if (!parseExpressionOptional()) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
    }
  }

  public boolean parseExpressionOptional() {
    return parseExpressionOptional(true, myAllowYield);
  }

  /**
   * An expression, with comma operators. With allowIn false a bare "in" ends the expression (for-in headers); with
   * allowYield false "yield" at the start of its operands is a name, not a yield expression.
   */
  public boolean parseExpressionOptional(boolean allowIn, boolean allowYield) {
    // The yield setting holds only for this expression and the calls nested in it; the finally
    // block restores the outer setting even when parsing throws.
    boolean savedAllowYield = myAllowYield;
    myAllowYield = allowYield;
    try {
      // The marker wraps the first operand. Each comma closes it as a COMMA_EXPRESSION and precede
      // opens a new one around that node, so "a, b, c" nests as ((a, b), c).
      PsiBuilder.Marker expr = builder.mark();
      if (!parseAssignmentExpression(allowIn)) {
        expr.drop();
        return false;
      }
      while (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
        if (!parseAssignmentExpression(allowIn)) {
          // A missing operand after a comma is recorded as an error, but the comma node is still
          // built and the loop goes on.
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
        }
        expr.done(JSElementTypes.COMMA_EXPRESSION);
        expr = expr.precede();
      }
      // The last opened marker is never closed: with no comma there is no wrapper node, and after
      // commas the spare precede is discarded.
      expr.drop();
      return true;
    }
    finally {
      myAllowYield = savedAllowYield;
    }
  }

  public boolean parseAssignmentExpression(boolean allowIn) {
    IElementType firstToken = builder.getTokenType();
    // Whether "yield" is a keyword here depends on the current myAllowYield and on the lookahead
    // test in isYieldStart.
    if (firstToken == JSTokenTypes.YIELD_KEYWORD && myAllowYield && isYieldStart()) {
      parseYieldExpression(allowIn);
      return true;
    }
    // An arrow function is tried only at a token that can begin one: "(", "async", "<" for type
    // parameters, or an identifier immediately followed by "=>". Its result is taken only when the
    // function parser reports success; otherwise parsing goes on as a conditional expression.
    if ((firstToken == JSTokenTypes.LPAR || firstToken == JSTokenTypes.ASYNC_KEYWORD || firstToken == JSTokenTypes.LT ||
         isIdentifierToken(firstToken) && builder.lookAhead(1) == JSTokenTypes.EQGT) &&
        myJavaScriptParser.getFunctionParser().parseArrowFunction()) {
      return true;
    }

    PsiBuilder.Marker expr = builder.mark();
    if (!parseConditionalExpression(allowIn)) {
      expr.drop();
      return false;
    }
    // The left side is parsed first as a whole conditional expression; an assignment operator
    // after it turns that expression into a target.
    if (JSTokenTypes.ASSIGNMENT_OPERATIONS.contains(builder.getTokenType())) {
      // a reference or indexed access assigned to defines what it names: it is wrapped in a definition expression
      PsiBuilder.Marker target = builder.getLatestDoneMarker();
      if (target != null && (target.getTokenType() == JSElementTypes.REFERENCE_EXPRESSION ||
                             target.getTokenType() == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)) {
        target.precede().done(JSStubElementTypes.DEFINITION_EXPRESSION);
      }
      builder.advanceLexer();
      // Recursing for the right side makes assignment group to the right: "a = b = c" parses as a
      // = (b = c).
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      expr.done(JSStubElementTypes.ASSIGNMENT_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  /**
   * "yield" starts a yield expression unless it is used as a name: followed by an assignment, a member access or
   * the end of an expression.
   */
  private boolean isYieldStart() {
    // "yield" stays a name when followed by ".", ":" or an assignment operator, as in "yield.x",
    // "yield: ..." or "yield = 1"; any other next token starts a yield expression.
    IElementType next = builder.lookAhead(1);
    return next != JSTokenTypes.DOT && next != JSTokenTypes.COLON && !JSTokenTypes.ASSIGNMENT_OPERATIONS.contains(next);
  }

  private void parseYieldExpression(boolean allowIn) {
    PsiBuilder.Marker yield = builder.mark();
    builder.advanceLexer();
    // An optional "*" after "yield" is consumed into the same YIELD_EXPRESSION node.
    if (builder.getTokenType() == JSTokenTypes.MULT) {
      builder.advanceLexer();
    }
    // The operand is read only when no line break precedes the next token and that token can begin
    // an expression, so "yield;" or "yield)" builds a yield node with no operand.
    if (!hasLineTerminatorBefore(builder) && isExpressionStart(builder.getTokenType())) {
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
    }
    yield.done(JSElementTypes.YIELD_EXPRESSION);
  }

  private boolean isExpressionStart(IElementType type) {
    // A loose test: only end of input and tokens that close or separate count as "no expression";
    // every other token, even one no expression can begin with, counts as a start.
    return type != null && type != JSTokenTypes.SEMICOLON && type != JSTokenTypes.RPAR && type != JSTokenTypes.RBRACKET &&
           type != JSTokenTypes.RBRACE && type != JSTokenTypes.COMMA && type != JSTokenTypes.COLON;
  }

  protected boolean parseConditionalExpression(boolean allowIn) {
    PsiBuilder.Marker expr = builder.mark();
    // The condition is the loosest binary chain, so "a || b ? c : d" tests (a || b).
    if (!parseBinaryExpression(OR_PRIORITY, allowIn)) {
      expr.drop();
      return false;
    }
    if (builder.getTokenType() == JSTokenTypes.QUEST) {
      builder.advanceLexer();
      // The branch between "?" and ":" always allows "in"; only the else branch inherits the
      // caller's allowIn, since only that branch can run into a for-in header's "in".
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      // checkMatches expects the colon and records the given message when it is missing; both
      // branches are parsed either way.
      checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon");
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      expr.done(JSElementTypes.CONDITIONAL_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  /**
   * Binary operators from the given priority up: each operator takes as right operand the operators that bind
   * tighter, so equal priorities group to the left ("**" groups to the right).
   */
  private boolean parseBinaryExpression(int minPriority, boolean allowIn) {
    // The marker starts before the left operand so that each finished operator node can be wrapped
    // again by precede.
    PsiBuilder.Marker left = builder.mark();
    if (!parseUnaryExpression()) {
      left.drop();
      return false;
    }
    while (true) {
      // Peeks at the operator's priority without consuming it; the loop stops at a non-operator or
      // at a looser operator, which an outer call handles.
      int priority = getCurrentBinarySignPriority(allowIn, false);
      if (priority < 0 || priority < minPriority) break;
      // The operator token is read before the next call consumes it, because afterwards the
      // current token is the right operand's first.
      IElementType sign = builder.getTokenType();
      getCurrentBinarySignPriority(allowIn, true);

      BinaryParsingState state = parseBinaryRightHandSide(sign);
      if (state == BinaryParsingState.CONTINUE &&
          !parseBinaryExpression(priority == EXPONENT_PRIORITY ? priority : priority + 1, allowIn)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
        state = BinaryParsingState.FAIL_AND_STOP;
      }

      // The node is closed even after a failed right operand, so the partial binary expression and
      // its error stay in the tree.
      left.done(getBinaryExpressionElementType(sign));
      left = left.precede();
      if (state == BinaryParsingState.FAIL_AND_STOP) break;
    }
    left.drop();
    return true;
  }

  /**
   * Dialect right operands of an operator (a type after "as"); plain operators leave it to the expression parser.
   */
  protected BinaryParsingState parseBinaryRightHandSide(IElementType signType) {
    return BinaryParsingState.CONTINUE;
  }

  protected IElementType getBinaryExpressionElementType(IElementType signType) {
    return JSElementTypes.BINARY_EXPRESSION;
  }

  /**
   * Priority of the binary operator at the current token, or -1 when it is none; with advance the operator is
   * consumed.
   */
  protected int getCurrentBinarySignPriority(boolean allowIn, boolean advance) {
    // Each operator family maps to a fixed level; a token outside all of them gets -1 and ends
    // every binary loop.
    IElementType type = builder.getTokenType();
    int priority;
    if (type == JSTokenTypes.OROR || type == JSTokenTypes.QUEST_QUEST) priority = OR_PRIORITY;
    else if (type == JSTokenTypes.ANDAND) priority = 1;
    else if (type == JSTokenTypes.OR) priority = 2;
    else if (type == JSTokenTypes.XOR) priority = 3;
    else if (type == JSTokenTypes.AND) priority = 4;
    else if (JSTokenTypes.EQUALITY_OPERATIONS.contains(type)) priority = 5;
    else if (type == JSTokenTypes.IN_KEYWORD) priority = allowIn ? RELATIONAL_PRIORITY : -1;
    else if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(type)) priority = RELATIONAL_PRIORITY;
    else if (JSTokenTypes.SHIFT_OPERATIONS.contains(type)) priority = SHIFT_PRIORITY;
    else if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(type)) priority = 8;
    else if (JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(type)) priority = 9;
    else if (type == JSTokenTypes.MULTMULT) priority = EXPONENT_PRIORITY;
    else priority = -1;
    // The operator is consumed only when the caller asks for it and a priority was found, so a
    // peek never moves the lexer.
    if (priority >= 0 && advance) builder.advanceLexer();
    return priority;
  }

  /**
   * Dialects whose lexer splits ">>" and ">>>" into single ">" (for generics) join adjacent ">" tokens back into a
   * shift operator; returns the shift priority when it did, -1 otherwise.
   */
  protected static int collapseGtAndGetPriority(boolean advance, @NotNull PsiBuilder builder) {
    // Counts up to three adjacent ">" tokens. rawLookup also sees whitespace and comment tokens,
    // so "> >" separated by a space is not joined into a shift.
    if (builder.getTokenType() != JSTokenTypes.GT) return -1;
    int count = 1;
    while (count < 3 && builder.rawLookup(count) == JSTokenTypes.GT) count++;
    // A lone ">" is left to the relational operators.
    if (count == 1) return -1;
    if (advance) {
      // On advance, the two or three tokens are consumed under one marker and collapsed into a
      // single GTGT or GTGTGT leaf, so ">>>" becomes one shift-operator token.
      PsiBuilder.Marker sign = builder.mark();
      for (int i = 0; i < count; i++) builder.advanceLexer();
      sign.collapse(count == 2 ? JSTokenTypes.GTGT : JSTokenTypes.GTGTGT);
    }
    return SHIFT_PRIORITY;
  }

  protected boolean parseUnaryExpression() {
    IElementType type = builder.getTokenType();
    // "await" counts as a prefix operator only when an expression can follow it; "await;" or
    // "await)" goes down the postfix path instead.
    if (JSTokenTypes.UNARY_OPERATIONS.contains(type) && !(type == JSTokenTypes.AWAIT_KEYWORD && !isExpressionStart(builder.lookAhead(1)))) {
      PsiBuilder.Marker expr = builder.mark();
      builder.advanceLexer();
      // Recursion lets prefix operators stack: "!-x" builds PREFIX(!, PREFIX(-, x)).
      if (!parseUnaryExpression()) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      expr.done(JSElementTypes.PREFIX_EXPRESSION);
      return true;
    }
    return parsePostfixExpression();
  }

  private boolean parsePostfixExpression() {
    PsiBuilder.Marker expr = builder.mark();
    if (!parseMemberExpression(true)) {
      expr.drop();
      return false;
    }
    IElementType type = builder.getTokenType();
    // A "++" or "--" after a line break is not taken as postfix, so on the next line it stays for
    // the following statement.
    if ((type == JSTokenTypes.PLUSPLUS || type == JSTokenTypes.MINUSMINUS) && !hasLineTerminatorBefore(builder)) {
      builder.advanceLexer();
      expr.done(JSElementTypes.POSTFIX_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  /**
   * A primary expression or "new" expression followed by member accesses, index accesses, calls (when allowed)
   * and tagged templates.
   */
  protected boolean parseMemberExpression(boolean allowCallSyntax) {
    PsiBuilder.Marker expr = builder.mark();
    // After "new", "." makes a meta property such as "new.target"; otherwise a constructor
    // expression follows.
    if (builder.getTokenType() == JSTokenTypes.NEW_KEYWORD) {
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.DOT) {
        builder.advanceLexer();
        checkIdentifierName();
        expr.done(ES6ElementTypes.META_PROPERTY);
      }
      else {
        // The callee is parsed with calls disallowed, so in "new a.b(c)" the "(c)" is the new
        // expression's argument list rather than a call of a.b; the list is optional, as in "new
        // Foo".
        if (!parseMemberExpression(false)) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
        }
        if (builder.getTokenType() == JSTokenTypes.LPAR) {
          parseArgumentList();
        }
        expr.done(getNewExpressionElementType());
      }
      // Wrapping the finished new expression lets the chain loop continue after it, as in "new
      // Foo().bar".
      expr = expr.precede();
    }
    else if (!parsePrimaryExpression()) {
      expr.drop();
      return false;
    }

    // The open marker is held in a Ref so the dialect hook can close it and store the marker that
    // replaces it.
    Ref<PsiBuilder.Marker> exprRef = Ref.create(expr);
    while (true) {
      IElementType type = builder.getTokenType();
      expr = exprRef.get();
      // After ELVIS, "(" makes a call and "[" an indexed access; otherwise, as after ".", a
      // property name must follow.
      if (type == JSTokenTypes.DOT || type == JSTokenTypes.ELVIS) {
        builder.advanceLexer();
        IElementType next = builder.getTokenType();
        if (type == JSTokenTypes.ELVIS && next == JSTokenTypes.LPAR) {
          if (!allowCallSyntax) break;
          parseArgumentList();
          expr.done(JSElementTypes.CALL_EXPRESSION);
        }
        else if (type == JSTokenTypes.ELVIS && next == JSTokenTypes.LBRACKET) {
          parseIndexedAccess();
          expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION);
        }
        else {
          checkIdentifierName();
          expr.done(JSElementTypes.REFERENCE_EXPRESSION);
        }
      }
      else if (type == JSTokenTypes.LBRACKET) {
        parseIndexedAccess();
        expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION);
      }
      else if (allowCallSyntax && type == JSTokenTypes.LPAR) {
        parseArgumentList();
        expr.done(JSElementTypes.CALL_EXPRESSION);
      }
      else if (type == JSTokenTypes.BACKQUOTE) {
        parseStringTemplate();
        expr.done(ES6ElementTypes.TAGGED_TEMPLATE_EXPRESSION);
      }
      else if (allowCallSyntax && type != null && isParenAfterReferenceSeparator(type)) {
        parseArgumentList();
        expr.done(JSElementTypes.CALL_EXPRESSION);
      }
      else if (parseDialectSpecificMemberExpressionPart(exprRef, false)) {
        // The hook has already closed the marker and stored its replacement in the Ref, so the
        // precede below is skipped.
        continue;
      }
      else {
        break;
      }
      // Each suffix closes the marker around the whole chain so far, and precede opens the next
      // one: "a.b[0]()" nests as call(index(ref(a.b))).
      exprRef.set(expr.precede());
    }
    // The final open marker covers no suffix and is discarded.
    exprRef.get().drop();
    return true;
  }

  private void parseIndexedAccess() {
    builder.advanceLexer();
    // The index is a full expression, commas included, read up to the closing "]".
    parseExpression();
    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
  }

  private void checkIdentifierName() {
    IElementType type = builder.getTokenType();
    // Any identifier name, keywords included, is accepted after a dot, as in "a.default", and so
    // is a private name such as "#x"; on error no token is consumed.
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(type) || type == JSTokenTypes.PRIVATE_IDENTIFIER) {
      builder.advanceLexer();
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.name"));
    }
  }

  /**
   * Whether the token after a member expression opens its call; dialects with type arguments check them first.
   */
  protected boolean isParenAfterReferenceSeparator(IElementType nextToken) {
    return nextToken == JSTokenTypes.LPAR;
  }

  /**
   * Dialect parts of a member expression chain (type arguments, non-null "!"...); the marker in the ref is the
   * open one around the chain so far, to be done and replaced by its precede.
   */
  protected boolean parseDialectSpecificMemberExpressionPart(Ref<PsiBuilder.Marker> exprRef, boolean isInExtendsOrImplementsList) {
    return false;
  }

  protected IElementType getNewExpressionElementType() {
    return JSStubElementTypes.NEW_EXPRESSION;
  }

  public boolean parsePrimaryExpression() {
    IElementType type = builder.getTokenType();
    // A null token means end of input: nothing is built and the caller reports the missing
    // expression.
    if (type == null) return false;
    if (type == JSTokenTypes.THIS_KEYWORD) {
      myJavaScriptParser.buildTokenElement(JSElementTypes.THIS_EXPRESSION);
    }
    else if (type == JSTokenTypes.SUPER_KEYWORD) {
      myJavaScriptParser.buildTokenElement(JSElementTypes.SUPER_EXPRESSION);
    }
    else if (JSTokenTypes.LITERALS.contains(type) && type != JSTokenTypes.UNDEFINED_KEYWORD) {
      // A string's text is checked while it is still the current token; any error is recorded
      // after the literal node is built.
      String literalError = JSTokenTypes.STRING_LITERALS.contains(type) ? validateLiteralText(builder.getTokenText()) : null;
      myJavaScriptParser.buildTokenElement(JSStubElementTypes.LITERAL_EXPRESSION);
      if (literalError != null) {
        builder.error(literalError);
      }
    }
    else if (type == JSTokenTypes.BACKQUOTE) {
      PsiBuilder.Marker template = builder.mark();
      parseStringTemplate();
      template.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION);
    }
    else if (type == JSTokenTypes.LBRACKET) {
      parseArrayLiteralExpression();
    }
    else if (type == JSTokenTypes.LBRACE) {
      parseObjectLiteralExpression();
    }
    else if (type == JSTokenTypes.LPAR) {
      parseParenthesizedExpression();
    }
    else if (type == JSTokenTypes.FUNCTION_KEYWORD) {
      myJavaScriptParser.getFunctionParser().parseFunctionExpression();
    }
    else if (type == JSTokenTypes.CLASS_KEYWORD) {
      PsiBuilder.Marker clazz = builder.mark();
      // The marker is handed to the statement parser, which parses the class expression and closes
      // the marker.
      myJavaScriptParser.getStatementParser().parseClassNoMarker(clazz, true, true);
    }
    else if (type == JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LPAR) {
      PsiBuilder.Marker call = builder.mark();
      builder.advanceLexer();
      parseArgumentList();
      call.done(ES6ElementTypes.IMPORT_CALL);
    }
    else if (type == JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.DOT) {
      PsiBuilder.Marker meta = builder.mark();
      builder.advanceLexer();
      builder.advanceLexer();
      checkIdentifierName();
      meta.done(ES6ElementTypes.META_PROPERTY);
    }
    else if (isIdentifierToken(type) || type == JSTokenTypes.PRIVATE_IDENTIFIER) {
      myJavaScriptParser.buildTokenElement(JSElementTypes.REFERENCE_EXPRESSION);
    }
    else if (myJavaScriptParser.getXmlParser().isXmlTagStart(type)) {
      // An XML tag is parsed by the XML parser, starting from an empty stack.
      myJavaScriptParser.getXmlParser().parseTag(new Stack<>());
    }
    else {
      // No token is consumed on failure, so callers can report and recover at the same position.
      return false;
    }
    return true;
  }

  public void parseParenthesizedExpression() {
    PsiBuilder.Marker expr = builder.mark();
    // Consumes "(" and reads a full expression, commas included, so "(a, b)" holds a comma
    // expression.
    builder.advanceLexer();
    parseExpression();
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    expr.done(JSElementTypes.PARENTHESIZED_EXPRESSION);
  }

  /**
   * "(" arguments ")", each an assignment expression or a spread.
   */
  public void parseArgumentList() {
    PsiBuilder.Marker arguments = builder.mark();
    parseArgumentListNoMarker();
    arguments.done(JSElementTypes.ARGUMENT_LIST);
  }

  /**
   * As parseArgumentList, inside a marker the caller opened and closes.
   */
  protected void parseArgumentListNoMarker() {
    // The first argument needs no comma; after it each argument must be preceded by one.
    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen");
    boolean first = true;
    while (builder.getTokenType() != JSTokenTypes.RPAR) {
      if (!first) {
        // A missing comma, as in "f(a b)", ends the list; the ")" check below then reports the
        // stray token.
        if (!checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma.or.rparen")) break;
        // A trailing comma directly before ")", as in "f(a,)", is accepted.
        if (builder.getTokenType() == JSTokenTypes.RPAR) break;
      }
      first = false;
      if (!parseSpreadOrAssignmentExpression()) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
        // Stops on a token that cannot begin an argument, which also ends the loop at end of
        // input.
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
  }

  boolean parseSpreadOrAssignmentExpression() {
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
      PsiBuilder.Marker spread = builder.mark();
      builder.advanceLexer();
      // The spread operand is one assignment expression with "in" allowed, wrapped together with
      // "..." in a SPREAD_EXPRESSION.
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      spread.done(JSStubElementTypes.SPREAD_EXPRESSION);
      return true;
    }
    return parseAssignmentExpression(true);
  }

  /**
   * "`" text parts and "${" expression "}" substitutions up to the closing "`".
   */
  protected void parseStringTemplate() {
    // Consumes the opening "`"; every token up to the closing one is either text or part of a
    // substitution.
    builder.advanceLexer();
    while (true) {
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.BACKQUOTE) {
        builder.advanceLexer();
        return;
      }
      // End of input before the closing "`" records the error and returns, so the loop never spins
      // on a null token.
      if (type == null) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.missing.backquote"));
        return;
      }
      if (type == JSTokenTypes.DOLLAR) {
        builder.advanceLexer();
        // A substitution is DOLLAR, "{", a full expression and "}", each missing brace reported
        // but not skipped.
        checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace");
        parseExpression();
        checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
      }
      else {
        // Any other token counts as template text and is consumed as it stands.
        builder.advanceLexer();
      }
    }
  }

  protected void parseArrayLiteralExpression() {
    PsiBuilder.Marker array = builder.mark();
    builder.advanceLexer();
    while (builder.getTokenType() != JSTokenTypes.RBRACKET) {
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        // an elision: an empty element between commas
        PsiBuilder.Marker empty = builder.mark();
        empty.done(JSElementTypes.EMPTY_EXPRESSION);
        builder.advanceLexer();
        continue;
      }
      if (!parseSpreadOrAssignmentExpression()) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
        // At a token that cannot start an element, including end of input, the loop ends and the
        // "]" check reports the problem.
        break;
      }
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != JSTokenTypes.RBRACKET) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma"));
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
    array.done(JSStubElementTypes.ARRAY_LITERAL_EXPRESSION);
  }

  protected void parseObjectLiteralExpression() {
    PsiBuilder.Marker object = builder.mark();
    builder.advanceLexer();
    while (builder.getTokenType() != JSTokenTypes.RBRACE) {
      // End of input ends the loop; without this the recovery step below would keep advancing at
      // the end.
      if (builder.eof()) break;
      if (!parseProperty()) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier.string.literal.or.numeric.literal"));
        // An unparsable member is reported and one token is skipped, so each pass moves forward
        // and parsing resumes at the next token.
        builder.advanceLexer();
        continue;
      }
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != JSTokenTypes.RBRACE) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma"));
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    object.done(JSStubElementTypes.OBJECT_LITERAL_EXPRESSION);
  }

  private boolean parseProperty() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.DOT_DOT_DOT) {
      // "...expr" in an object literal is a spread node built directly, not a PROPERTY.
      return parseSpreadOrAssignmentExpression();
    }
    if (isFunctionPropertyStart(builder)) {
      PsiBuilder.Marker function = builder.mark();
      // Methods, accessors and generator or async members are parsed by the function parser, which
      // also closes the marker.
      myJavaScriptParser.getFunctionParser().parseFunctionNoMarker(FunctionParser.Context.PROPERTY, function);
      // the function parser closes the marker with the function type of its context
      return true;
    }
    // A token that cannot start a name returns false with nothing consumed, so the object-literal
    // loop reports and skips it.
    if (!isPropertyNameStart(type)) return false;
    PsiBuilder.Marker property = builder.mark();
    return parsePropertyNoMarker(property);
  }

  public boolean isPropertyNameStart(IElementType elementType) {
    // "[" is included so computed names "[key]" start a property too.
    return JSKeywordSets.PROPERTY_NAMES.contains(elementType) || JSTokenTypes.STRING_LITERALS.contains(elementType) ||
           elementType == JSTokenTypes.LBRACKET;
  }

  /**
   * "name: value", a shorthand "name" (with an optional "= default" in a destructuring), or "[computed]: value".
   */
  protected boolean parsePropertyNoMarker(PsiBuilder.Marker property) {
    // Shorthand is allowed only when the name is an identifier token: "{a}" and "{a = 1}" are
    // accepted, while "{'a'}" or "{[k]}" without ":" records an expected-colon error.
    boolean shorthandAllowed = isIdentifierToken(builder.getTokenType());
    parsePropertyName();
    parsePropertyInitializer(shorthandAllowed);
    property.done(JSStubElementTypes.PROPERTY);
    return true;
  }

  /**
   * What follows a property's name: ": value", or for a shorthand name nothing or "= default".
   */
  protected void parsePropertyInitializer(boolean shorthandAllowed) {
    // ": value" is accepted for every kind of name and takes a full assignment expression.
    if (builder.getTokenType() == JSTokenTypes.COLON) {
      builder.advanceLexer();
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
    }
    else if (shorthandAllowed && builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
    }
    else if (!shorthandAllowed) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.colon"));
    }
  }

  /**
   * A property name: an identifier name, a string or number, or a computed name in brackets.
   */
  public void parsePropertyName() {
    // A computed name holds one assignment expression inside brackets, wrapped in a COMPUTED_NAME
    // node.
    if (builder.getTokenType() == JSTokenTypes.LBRACKET) {
      PsiBuilder.Marker computed = builder.mark();
      builder.advanceLexer();
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
      computed.done(ES6ElementTypes.COMPUTED_NAME);
    }
    else {
      // Any other token is consumed as the name without checking its kind; callers test
      // isPropertyNameStart first.
      builder.advanceLexer();
    }
  }

  /**
   * Object literal members that are functions: "name(", "get name(", "set name(", "*name(", "async name(".
   */
  protected boolean isFunctionPropertyStart(@NotNull PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    IElementType next = builder.lookAhead(1);
    // A leading "*" always marks a generator method.
    if (type == JSTokenTypes.MULT) return true;
    // "get", "set" or "async" followed by a name or "*" is an accessor or modifier, as in "get x()
    // {}" or "async *gen() {}"; "get: 1" fails this test because ":" cannot start a name.
    if ((type == JSTokenTypes.GET_KEYWORD || type == JSTokenTypes.SET_KEYWORD || type == JSTokenTypes.ASYNC_KEYWORD) &&
        (isPropertyNameStart(next) || next == JSTokenTypes.MULT)) {
      return true;
    }
    if (type == JSTokenTypes.LBRACKET) {
      return isComputedNameFollowedByParen();
    }
    // A plain name followed directly by "(" is a method, as in "foo() {}".
    return isPropertyNameStart(type) && next == JSTokenTypes.LPAR;
  }

  private boolean isComputedNameFollowedByParen() {
    // Parses the bracketed name speculatively to see whether "(" follows it.
    PsiBuilder.Marker start = builder.mark();
    parsePropertyName();
    boolean result = builder.getTokenType() == JSTokenTypes.LPAR;
    // rollbackTo discards the tokens consumed, markers and errors since the mark, so the name is
    // parsed again by whichever parser takes the member.
    start.rollbackTo();
    return result;
  }

  protected IElementType getFunctionPropertyElementType() {
    return JSStubElementTypes.FUNCTION_PROPERTY;
  }

  /**
   * A destructuring pattern ("{...}" or "[...]") bound to names of the given element type, with an optional
   * "= initializer"; the whole is one DESTRUCTURING_ELEMENT. Where an initializer is allowed (a declaration), a ": Type"
   * may stand between the pattern and it; a parameter's type is read by the function parser.
   */
  public void parseDestructuringElement(@NotNull IElementType elementType, boolean allowInitializer, boolean allowIn) {
    PsiBuilder.Marker element = builder.mark();
    // The pattern alone is parsed first; names inside it get the given element type through
    // myDestructuringVariableType.
    parseDestructuringContainer(elementType);
    if (allowInitializer) {
      // A type annotation is tried only where an initializer may follow.
      myJavaScriptParser.getTypeParser().tryParseType();
    }
    // "const {a} = obj" gives DESTRUCTURING_ELEMENT(DESTRUCTURING_OBJECT, "=", obj); with
    // allowInitializer false an "=" is left to the caller.
    if (allowInitializer && builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
    }
    element.done(JSStubElementTypes.DESTRUCTURING_ELEMENT);
  }

  /**
   * Element type given to each name bound inside a pattern; set for the duration of one container
   * and inherited by nested patterns.
   */
  private IElementType myDestructuringVariableType = JSStubElementTypes.VARIABLE;

  /** A pattern ("{...}" or "[...]") alone, its names of the given element type, into the marker the caller opened. */
  public void parseDestructuringContainer(@NotNull IElementType variableType) {
    // The previous type is restored in finally, so a nested container with another type cannot
    // change the outer one's names.
    IElementType saved = myDestructuringVariableType;
    myDestructuringVariableType = variableType;
    try {
      if (builder.getTokenType() == JSTokenTypes.LBRACE) {
        parseDestructuringObject();
      }
      else if (builder.getTokenType() == JSTokenTypes.LBRACKET) {
        parseDestructuringArray();
      }
      else {
        // A token that opens neither kind of pattern is reported without being consumed.
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lbrace.or.lbracket"));
      }
    }
    finally {
      myDestructuringVariableType = saved;
    }
  }

  private void parseDestructuringObject() {
    PsiBuilder.Marker object = builder.mark();
    builder.advanceLexer();
    // Stops at "}" or end of input; the "}" check below reports the missing brace.
    while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
      IElementType type = builder.getTokenType();
      // "...rest" becomes a DESTRUCTURING_SHORTHANDED_PROPERTY around its target.
      if (type == JSTokenTypes.DOT_DOT_DOT) {
        PsiBuilder.Marker rest = builder.mark();
        builder.advanceLexer();
        parseDestructuringTarget();
        rest.done(JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY);
      }
      else if (isIdentifierToken(type) && builder.lookAhead(1) != JSTokenTypes.COLON) {
        PsiBuilder.Marker property = builder.mark();
        parseDestructuringVariable();
        property.done(JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY);
      }
      else if (isPropertyNameStart(type)) {
        PsiBuilder.Marker property = builder.mark();
        // Here a name, string or computed key must be followed by ":" and a target, as in "{'x':
        // [y]}" or "{[k]: v = 1}".
        parsePropertyName();
        checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon");
        parseDestructuringTarget();
        property.done(JSStubElementTypes.DESTRUCTURING_PROPERTY);
      }
      else {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
        break;
      }
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != JSTokenTypes.RBRACE) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma.or.rbrace"));
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    object.done(JSStubElementTypes.DESTRUCTURING_OBJECT);
  }

  private void parseDestructuringArray() {
    PsiBuilder.Marker array = builder.mark();
    builder.advanceLexer();
    while (builder.getTokenType() != JSTokenTypes.RBRACKET && !builder.eof()) {
      // A comma with no element is a hole and gets no node, unlike the EMPTY_EXPRESSION built in
      // array literals: "[, b]" binds only b.
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
        continue;
      }
      parseDestructuringArrayElement();
      if (builder.getTokenType() == JSTokenTypes.COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != JSTokenTypes.RBRACKET) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma"));
        break;
      }
    }
    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
    array.done(JSStubElementTypes.DESTRUCTURING_ARRAY);
  }

  protected void parseDestructuringArrayElement() {
    // "...target" becomes a DESTRUCTURING_ARRAY_REST; the target may be a nested pattern.
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
      PsiBuilder.Marker rest = builder.mark();
      builder.advanceLexer();
      parseDestructuringTarget();
      rest.done(JSStubElementTypes.DESTRUCTURING_ARRAY_REST);
    }
    else {
      parseDestructuringTarget();
    }
  }

  /**
   * "...target" of an array pattern, into a marker the caller opened and closes; the target is a bound name, or a
   * nested pattern where allowPattern.
   */
  protected void parseDestructuringRestElementNoMarker(boolean allowPattern) {
    // Consumes the "..." token before reading the target.
    builder.advanceLexer();
    IElementType type = builder.getTokenType();
    // Without allowPattern, "...{a}" is read as a variable and reports an expected identifier.
    if (allowPattern && (type == JSTokenTypes.LBRACE || type == JSTokenTypes.LBRACKET)) {
      parseDestructuringTarget();
    }
    else {
      parseDestructuringVariable();
    }
  }

  /**
   * A bound name or a nested pattern, with its "= default" where allowInitializer (read with allowIn), into a marker
   * the caller opened; returns the element type to close it with.
   */
  @NotNull
  protected IElementType parseDestructuringElementNoMarker(boolean allowInitializer, boolean allowIn) {
    IElementType type = builder.getTokenType();
    // Example: "x = 1" returns the current variable type and "[a, b] = arr" returns
    // DESTRUCTURING_ELEMENT, each with the default consumed.
    boolean pattern = type == JSTokenTypes.LBRACE || type == JSTokenTypes.LBRACKET;
    if (pattern) {
      parseDestructuringContainer(myDestructuringVariableType);
    }
    else if (isIdentifierToken(type)) {
      builder.advanceLexer();
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
      // Nothing is consumed on error, and EMPTY_EXPRESSION tells the caller how to close its
      // marker.
      return JSElementTypes.EMPTY_EXPRESSION;
    }
    if (allowInitializer && builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
    }
    return pattern ? JSStubElementTypes.DESTRUCTURING_ELEMENT : myDestructuringVariableType;
  }

  /**
   * A bound name or a nested pattern, each with an optional "= default".
   */
  private void parseDestructuringTarget() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.LBRACE || type == JSTokenTypes.LBRACKET) {
      PsiBuilder.Marker nested = builder.mark();
      // A nested pattern keeps the enclosing names' element type; its default, always read with
      // "in" allowed, joins it in one DESTRUCTURING_ELEMENT.
      parseDestructuringContainer(myDestructuringVariableType);
      if (builder.getTokenType() == JSTokenTypes.EQ) {
        builder.advanceLexer();
        if (!parseAssignmentExpression(true)) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
        }
      }
      nested.done(JSStubElementTypes.DESTRUCTURING_ELEMENT);
    }
    else {
      parseDestructuringVariable();
    }
  }

  private void parseDestructuringVariable() {
    PsiBuilder.Marker variable = builder.mark();
    // A non-identifier is reported and its marker dropped without consuming anything; the caller's
    // loop then fails its comma check and stops.
    if (!isIdentifierToken(builder.getTokenType())) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
      variable.drop();
      return;
    }
    builder.advanceLexer();
    // The default "= value" belongs inside the variable's node, so "{a = 1}" gives one variable
    // covering "a = 1".
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
    }
    variable.done(myDestructuringVariableType);
  }

  /**
   * A type that is the whole of an embedded fragment: whatever follows it stays inside the fragment's root.
   */
  public void parseTypeInEmbeddedTypeContext() {
    // The root marker spans the whole fragment.
    PsiBuilder.Marker root = builder.mark();
    myJavaScriptParser.getTypeParser().parseType();
    // Every token after the type is consumed, so trailing text lands inside the root node instead
    // of outside it.
    while (!builder.eof()) {
      builder.advanceLexer();
    }
    root.done(JSStubElementTypes.EMBEDDED_EXPRESSION);
  }
}
