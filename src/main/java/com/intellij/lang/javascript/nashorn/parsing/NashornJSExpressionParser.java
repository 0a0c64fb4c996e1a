/*
 * Extends the ES6 expression parser with three pieces of Nashorn syntax. An object literal after a
 * call's parentheses, or in place of them, becomes part of that call's argument list. Heredoc
 * strings parse as primary expressions. Object-literal properties may be named by a backquoted
 * template. Both argument-list paths close their node as the Nashorn ARGUMENT_LIST type, so the
 * tree carries the Nashorn argument-list element wherever this syntax appears.
 */
package com.intellij.lang.javascript.nashorn.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.nashorn.NashornJSElementTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

public class NashornJSExpressionParser extends ES6ExpressionParser<NashornJSParser> {
  protected NashornJSExpressionParser(final NashornJSParser nashornJSParser) {
    super(nashornJSParser);
  }

  @Override
  public void parseArgumentList() {
    // Precondition: callers must stop on the opening parenthesis, because the marker below starts
    // there and must enclose both the parenthesised arguments and any trailing literal.
    LOG.assertTrue(builder.getTokenType() == JSTokenTypes.LPAR);

    final PsiBuilder.Marker arglist = builder.mark();
    parseArgumentListNoMarker();
    // Nashorn extension: an object literal following the parens is a shorthand for a parameter list. For example:
    //     x = someCall { a : 2 };
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      parseObjectLiteralExpression();
    }
    // Closing the marker only after the literal puts both parts in one node; for example, f(1) { a
    // : 2 } yields a single argument list holding 1 and the object literal.
    arglist.done(NashornJSElementTypes.ARGUMENT_LIST);
  }

  @Override
  protected boolean parseDialectSpecificMemberExpressionPart(final Ref<PsiBuilder.Marker> markerRef,
                                                             final boolean isInExtendsOrImplementsList) {
    // Nashorn extension: an object literal following the parens is a shorthand for a parameter list. For example:
    //     x = someCall { a : 2 };
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      // This branch handles a call with no parentheses at all, such as someCall { a : 2 }, where
      // the literal alone forms the argument list.
      final PsiBuilder.Marker arglist = builder.mark();
      parseObjectLiteralExpression();
      arglist.done(NashornJSElementTypes.ARGUMENT_LIST);
      // The marker in markerRef starts at the callee, so closing it as a call expression wraps the
      // callee together with the new argument list. The fresh marker set in its place lets later
      // member parts, such as a following .b, extend the call.
      final PsiBuilder.Marker expr = markerRef.get();
      expr.done(JSElementTypes.CALL_EXPRESSION);
      markerRef.set(expr.precede());
      return true;
    }
    // Returning false leaves the member-expression loop to the base parser when no
    // object-literal argument list follows.
    return false;
  }

  @Override
  public boolean parsePrimaryExpression() {
    final IElementType firstToken = builder.getTokenType();
    // A heredoc is an opening bound, an optional body and a closing bound. A missing body is
    // skipped, so an empty heredoc still parses. A missing closing bound is reported through
    // checkMatches, and the node is still completed.
    if (firstToken == JSTokenTypes.HEREDOC_BOUND) {
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.HEREDOC_BODY) {
        builder.advanceLexer();
      }
      checkMatches(builder, JSTokenTypes.HEREDOC_BOUND, "javascript.parser.message.expected.heredoc.closing.identifier");
      marker.done(NashornJSElementTypes.HEREDOC);
      return true;
    }

    return super.parsePrimaryExpression();
  }

  @Override
  public boolean isPropertyNameStart(IElementType elementType) {
    // Accepting a backquote as a property-name start is what routes template-named properties to
    // parsePropertyNoMarker below; the two overrides must stay in agreement.
    return super.isPropertyNameStart(elementType) || elementType == JSTokenTypes.BACKQUOTE;
  }

  @Override
  protected boolean parsePropertyNoMarker(PsiBuilder.Marker property) {
    if (builder.getTokenType() == JSTokenTypes.BACKQUOTE) {
      // The template serves as the key, then the initializer follows. The left binder attaches a
      // preceding doc comment to the property node.
      parseStringTemplate();
      parsePropertyInitializer(false);
      property.done(JSStubElementTypes.PROPERTY);
      property.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
      return true;
    }

    return super.parsePropertyNoMarker(property);
  }
}
