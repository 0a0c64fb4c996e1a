/*
 * Extends the JSX expression parser with Flow syntax: generic arrow functions and methods starting
 * with <, type arguments in member expressions, an extra priority rule for > tokens, and casts
 * written (expr: T). Casts rely on parseParenthesizedExpression arming a one-shot flag that the
 * next parseExpression call consumes.
 */
package com.intellij.lang.javascript.flow.psi;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXExpressionParser;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class FlowJSExpressionParser extends JSXExpressionParser<FlowJSParser> {
  public FlowJSExpressionParser(FlowJSParser flowJSParser) {
    super(flowJSParser);
  }

  @Override
  protected boolean parseUnaryExpression() {
    // A leading < is first tried as a generic arrow function; if that fails the JSX parser handles
    // it.
    if (builder.getTokenType() == JSTokenTypes.LT) {
      if (myJavaScriptParser.getFunctionParser().parseArrowFunction()) {
        return true;
      }
    }

    return super.parseUnaryExpression();
  }

  @Override
  protected int getCurrentBinarySignPriority(boolean allowIn, boolean advance) {
    // collapseGtAndGetPriority is asked first; a positive priority from it wins, otherwise the
    // default rules apply.
    int x = collapseGtAndGetPriority(advance, builder);
    if (x > 0) return x;
    return super.getCurrentBinarySignPriority(allowIn, advance);
  }

  @Override
  protected boolean isFunctionPropertyStart(@NotNull PsiBuilder builder) {
    // name followed by < also starts a function property, as in a generic method foo<T>() {}.
    return (JSKeywordSets.PROPERTY_NAMES.contains(builder.getTokenType()) && builder.lookAhead(1) == JSTokenTypes.LT) ||
           super.isFunctionPropertyStart(builder);
  }

  @Override
  protected void parseDestructuringArrayElement() {
    PsiBuilder.Marker marker = builder.mark();
    // A rest element becomes DESTRUCTURING_ARRAY_REST; any other element takes the element type
    // returned by parseDestructuringElementNoMarker.
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
      parseDestructuringRestElementNoMarker(true);
      marker.done(JSStubElementTypes.DESTRUCTURING_ARRAY_REST);
      return;
    }
    marker.done(parseDestructuringElementNoMarker(true, false));
  }

  @Override
  protected boolean parseDialectSpecificMemberExpressionPart(Ref<PsiBuilder.Marker> currentLeftOperand,
                                                             boolean isInExtendsOrImplementsList) {
    // Type arguments such as f<T>() are tried first; if none are parsed the default member parsing
    // runs.
    if (myJavaScriptParser.getTypeParser().parseOptionalTypeArgumentListInExpression()) {
      return true;
    }

    return super.parseDialectSpecificMemberExpressionPart(currentLeftOperand, isInExtendsOrImplementsList);
  }

  /**
   * Depth of running parseParenthesizedExpression calls; the finally block restores it even if
   * parsing throws.
   */
  private int myParenthesizedLevel = 0;
  /**
   * Set for the expression right inside parentheses, the one place where a type cast "(x: T)" stands.
   */
  private boolean myTypeCastAllowed;
  @Override
  public void parseParenthesizedExpression() {
    try {
      myParenthesizedLevel++;
      myTypeCastAllowed = true;
      super.parseParenthesizedExpression();
    }
    finally {
      myParenthesizedLevel--;
    }
  }

  /**
   * Right inside parentheses, an expression followed by ": T" is a type cast.
   */
  @Override
  public void parseExpression() {
    // The flag is cleared before parsing, so only the outermost expression inside the parentheses
    // can become a cast. For (x: number) the expression and the annotation are wrapped as
    // TYPE_CAST; without an annotation the marker is dropped and the tree is unchanged.
    if (!myTypeCastAllowed) {
      super.parseExpression();
      return;
    }
    myTypeCastAllowed = false;
    PsiBuilder.Marker cast = builder.mark();
    super.parseExpression();
    if (myJavaScriptParser.getTypeParser().tryParseType()) {
      cast.done(FlowJSElementTypes.TYPE_CAST);
    }
    else {
      cast.drop();
    }
  }

  public int getParenthesizedLevel() {
    return myParenthesizedLevel;
  }

  @Override
  protected IElementType getFunctionPropertyElementType() {
    return JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY;
  }
}
