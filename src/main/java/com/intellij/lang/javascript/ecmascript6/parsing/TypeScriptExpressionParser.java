/*
 * Extends the ES6 expression parser with TypeScript syntax: the `as` and `satisfies` type
 * operators, `<Type>expr` assertions, type arguments after expressions and the postfix non-null
 * `!`. Unary parsing first tries a generic or async arrow function, then an angle-bracket
 * assertion, and only then the base parser. In dialects with the E4X feature, a leading `<` is
 * checked by lookahead so that a tag is not read as a generic arrow. Binary parsing uses three
 * overrides together: one gives the operator its priority, one names the node, and one parses the
 * right side as a type. All type syntax goes to the owning parser's type parser.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.parsing.ExpressionParser;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class TypeScriptExpressionParser extends ES6ExpressionParser<TypeScriptParser> {

  protected TypeScriptExpressionParser(final TypeScriptParser ts) {
    super(ts);
  }

  @Override
  protected boolean parseUnaryExpression() {
    return parseUnaryExpressionInner();
  }

  @Override
  protected IElementType getBinaryExpressionElementType(IElementType signType) {
    if (signType == JSTokenTypes.AS_KEYWORD) return JSElementTypes.TYPE_AS_EXPRESSION;
    if (signType == JSTokenTypes.SATISFIES_KEYWORD) return JSElementTypes.TYPE_SATISFIES_EXPRESSION;
    return super.getBinaryExpressionElementType(signType);
  }

  @Override
  protected ExpressionParser.BinaryParsingState parseBinaryRightHandSide(IElementType signType) {
    // In `x as const` the `const` keyword becomes a CONST_TYPE node of its own rather than going
    // to the type parser.
    if (signType == JSTokenTypes.AS_KEYWORD) {
      if (builder.getTokenType() == JSTokenTypes.CONST_KEYWORD) {
        advanceConstTypeInCast();
        return ExpressionParser.BinaryParsingState.STOP;
      }
      return parseTypeInRHS();
    }
    else if (signType == JSTokenTypes.SATISFIES_KEYWORD) {
      return parseTypeInRHS();
    }
    return super.parseBinaryRightHandSide(signType);
  }

  private ExpressionParser.BinaryParsingState parseTypeInRHS() {
    // When the type parse fails, the result is FAIL_AND_STOP instead of STOP.
    return myJavaScriptParser.getTypeParser().parseType() ? ExpressionParser.BinaryParsingState.STOP : ExpressionParser.BinaryParsingState.FAIL_AND_STOP;
  }

  private boolean parseUnaryExpressionInner() {
    if (builder.getTokenType() == JSTokenTypes.LT) {
      // Distance 0 makes the check look at the token right after the current `<`.
      boolean canBeArrow = checkCanBeArrowForJSX(0);
      if (canBeArrow && myJavaScriptParser.getFunctionParser().parseArrowFunction()) {
        return true;
      }
      else if (isRegularTypeScript()) {
        final PsiBuilder.Marker expr = builder.mark();
        builder.advanceLexer();

        if (builder.getTokenType() == JSTokenTypes.CONST_KEYWORD) {
          advanceConstTypeInCast();
        }
        else {
          myJavaScriptParser.getTypeParser().parseType();
        }

        // A missing `>` is reported without returning, so the operand is still parsed and the node
        // is still closed.
        if (builder.getTokenType() != JSTokenTypes.GT) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.gt"));
        }
        else {
          builder.advanceLexer();
        }

        // This calls back into the overridden entry, so chained assertions such as `<A><B>x` nest.
        if (!parseUnaryExpression()) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
        }
        expr.done(JSElementTypes.TYPE_ASSERTION);

        return true;
      }
    }
    else if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) {
      boolean canBeArrow = true;
      // In non-E4X dialects `async` is always tried as an arrow; in E4X dialects the JSX check
      // starts one token further on, past `async`.
      if (!isRegularTypeScript()) {
        canBeArrow = checkCanBeArrowForJSX(1);
      }
      if (canBeArrow && myJavaScriptParser.getFunctionParser().parseArrowFunction()) {
        return true;
      }
    }

    // This calls the base method and not the override, which would lead straight back here.
    return super.parseUnaryExpression();
  }

  private void advanceConstTypeInCast() {
    final PsiBuilder.Marker mark = builder.mark();
    builder.advanceLexer(); // eat const keyword
    mark.done(TypeScriptStubElementTypes.CONST_TYPE);
  }

  /**
   * Worked cases, given an identifier after `<`: in `<T,` or `<T=` the next token is COMMA or EQ,
   * so an arrow stays possible. `<T extends U` stays possible too. `<T extends=` and `<T extends>`
   * read as a tag with an attribute, and `<div className` reads as a tag, so both return false. In
   * non-E4X dialects the result is always true.
   */
  private boolean checkCanBeArrowForJSX(int lookAheadDist) {
    boolean canBeArrow = true;
    if (!isRegularTypeScript() && isIdentifierToken(builder.lookAhead(lookAheadDist + 1))) {
      // make sure it is not a JSX tag with attributes
      final IElementType lookAhead2 = builder.lookAhead(lookAheadDist + 2);
      if (lookAhead2 == JSTokenTypes.EXTENDS_KEYWORD) {
        final IElementType lookAhead3 = builder.lookAhead(lookAheadDist + 3);
        if (lookAhead3 == JSTokenTypes.EQ || lookAhead3 == JSTokenTypes.GT) {
          canBeArrow = false;
        }
      }
      else if (lookAhead2 != JSTokenTypes.COMMA &&
               lookAhead2 != JSTokenTypes.EQ) {
        canBeArrow = false;
      }
    }
    return canBeArrow;
  }

  public boolean isRegularTypeScript() {
    final DialectOptionHolder dialect = myJavaScriptParser.getDialect();
    // With no dialect, the code counts as regular TypeScript.
    if (dialect == null) return true;
    return !dialect.hasFeature(JSLanguageFeature.E4X);
  }

  @Override
  public boolean parsePrimaryExpression() {
    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      parseParenthesizedExpression();

      // Type arguments right after a parenthesized expression are not wrapped in a node of their own
      // here; a "<" that starts none stays an operator.
      myJavaScriptParser.getTypeParser().parseOptionalTypeArgumentListInExpression();
      return true;
    }
    return super.parsePrimaryExpression();
  }

  @Override
  protected boolean parseDialectSpecificMemberExpressionPart(Ref<PsiBuilder.Marker> exprRef, boolean isInExtendsOrImplementsList) {
    PsiBuilder.Marker expr = exprRef.get();
    if (myJavaScriptParser.getTypeParser().parseOptionalTypeArgumentListInExpression()) {
      // In `f<T>` not followed by `(` or a template, the expression and its type arguments are
      // closed as EXPRESSION_WITH_TYPE_ARGUMENTS. `precede()` then opens a marker so that later
      // member parts wrap it. Before a call, or inside an extends/implements list, the arguments
      // are left unwrapped.
      if (!isInExtendsOrImplementsList &&
          builder.getTokenType() != JSTokenTypes.LPAR &&
          builder.getTokenType() != JSTokenTypes.BACKQUOTE) {
        expr.done(JSElementTypes.EXPRESSION_WITH_TYPE_ARGUMENTS);
        exprRef.set(expr.precede());
      }
      return true;
    }
    else if (builder.getTokenType() == JSTokenTypes.EXCL && !hasLineTerminatorBefore(builder)) {
      builder.advanceLexer();
      expr.done(JSElementTypes.NOT_NULL_EXPRESSION);
      exprRef.set(expr.precede());
      return true;
    }
    return false;
  }

  @Override
  protected IElementType getNewExpressionElementType() {
    return JSStubElementTypes.TYPESCRIPT_NEW_EXPRESSION;
  }

  @Override
  protected int getCurrentBinarySignPriority(boolean allowIn, boolean advance) {
    IElementType tokenType = builder.getTokenType();
    if (tokenType == JSTokenTypes.AS_KEYWORD || tokenType == JSTokenTypes.SATISFIES_KEYWORD) {
      // When a line break comes before `as` or `satisfies`, -1 means it is not an operator here,
      // so the expression ends.
      if (hasLineTerminatorBefore(builder)) return -1;
      if (advance) builder.advanceLexer();
      return 6;
    }

    // Only a positive result is used; otherwise the base priority rules apply.
    int x = collapseGtAndGetPriority(advance, builder);
    if (x > 0) {
      return x;
    }
    return super.getCurrentBinarySignPriority(allowIn, advance);
  }

  @Override
  protected boolean isFunctionPropertyStart(@NotNull PsiBuilder builder) {
    // Because `&&` binds tighter, a property name directly followed by `<` (e.g. `foo<T>()`)
    // starts a function property, as do the base cases.
    return JSKeywordSets.PROPERTY_NAMES.contains(builder.getTokenType()) && builder.lookAhead(1) == JSTokenTypes.LT || super.isFunctionPropertyStart(builder);
  }

  @Override
  protected IElementType getFunctionPropertyElementType() {
    return JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY;
  }

  @Override
  public void parseTypeInEmbeddedTypeContext() {
    PsiBuilder.Marker root = builder.mark();
    // After the type, every token left up to EOF is consumed inside the same root, with no error
    // for the extra tokens.
    myJavaScriptParser.getTypeParser().parseTypeInGenericArgument();
    while (!builder.eof()) {
      builder.advanceLexer();
    }
    root.done(JSStubElementTypes.EMBEDDED_EXPRESSION);
  }

  @Override
  protected boolean isParenAfterReferenceSeparator(IElementType nextToken) {
    if (super.isParenAfterReferenceSeparator(nextToken)) {
      return true;
    }
    // The type arguments are parsed on trial and kept only if `(` follows, as in `a.b<T>(`.
    // Otherwise the rollback lets the `<` be parsed again as a comparison.
    if (nextToken == JSTokenTypes.LT) {
      PsiBuilder.Marker typeArguments = builder.mark();
      if (myJavaScriptParser.getTypeParser().tryParseTypeArgumentList(true, false, false) &&
          builder.getTokenType() == JSTokenTypes.LPAR) {
        typeArguments.drop();
        return true;
      }
      typeArguments.rollbackTo();
    }
    return false;
  }
}
