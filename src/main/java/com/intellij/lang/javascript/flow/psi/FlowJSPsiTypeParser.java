/*
 * Extends Flow type parsing: `function` may start a qualified type name, and arrow-function return
 * types are parsed after a colon. While that return type is parsed, ARROW_FUNCTION_RETURN_TYPE_KEY
 * is set on the builder. isFunctionTypeExpected reads it so that a parenthesis opening a
 * destructuring pattern is not taken as a function type.
 */
package com.intellij.lang.javascript.flow.psi;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;

public final class FlowJSPsiTypeParser<T extends ES6Parser<?,?,?,?>> extends FlowInJSPsiTypeParser<T> {

  /**
   * Read by FlowJSFunctionParser, where a true value makes parameters accept a bare type.
   */
  static final Key<Boolean> FORCED_TYPE_KEY = Key.create("js.parser.forced.type");
  static final Key<Boolean> OPAQUE_TYPE_KEY = Key.create("js.parser.flow.opaque.type");

  public FlowJSPsiTypeParser(T parser) {
    super(parser);
  }


  @Override
  public boolean parseQualifiedTypeName() {
    if (builder.getTokenType() == JSTokenTypes.FUNCTION_KEYWORD) {
      // The marker is opened before `function` is consumed and passed to
      // parseQualifiedTypeNameTail together with the lexer position after it.
      PsiBuilder.Marker stmt = builder.mark();
      builder.advanceLexer();
      return parseQualifiedTypeNameTail(stmt);
    }
    return super.parseQualifiedTypeName();
  }

  @Override
  public boolean tryParseArrowFunctionReturnType() {
    // The flag must be set before any type parsing so isFunctionTypeExpected can see it. It is
    // cleared again before returning, whether or not a colon was found.
    builder.putUserData(ARROW_FUNCTION_RETURN_TYPE_KEY, Boolean.TRUE);

    boolean result = false;

    if (builder.getTokenType() == JSTokenTypes.COLON) {
      builder.advanceLexer();
      result = true;

      // When `%` follows the colon, no type is parsed and the result stays true.
      if (builder.getTokenType() != JSTokenTypes.PERC) {
        result = parseInUnionOrIntersectionType(true, true, true);
      }
      // A type predicate is attempted whether or not the type parse succeeded.
      tryParseTypePredicate();
    }
    builder.putUserData(ARROW_FUNCTION_RETURN_TYPE_KEY, null);
    return result;
  }

  @Override
  protected boolean isFunctionTypeExpected() {
    final IElementType elementTypeAfterLPar = builder.lookAhead(1);
    // Only inside a return type does a destructuring start after the next token rule out a
    // function type. Elsewhere the inherited check decides.
    if (FunctionParser.willParseDestructuringAssignment(elementTypeAfterLPar) &&
        Boolean.TRUE.equals(builder.getUserData(ARROW_FUNCTION_RETURN_TYPE_KEY))) {
      return false;
    }
    return super.isFunctionTypeExpected();
  }

}
