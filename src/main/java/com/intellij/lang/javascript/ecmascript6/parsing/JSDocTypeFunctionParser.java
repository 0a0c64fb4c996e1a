/*
 * Parses one parameter of a JSDoc function type, where a parameter may be just a type rather than
 * a name followed by a type annotation.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.JSParseResult;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class JSDocTypeFunctionParser extends TypeScriptFunctionParser {

  JSDocTypeFunctionParser(TypeScriptParser parser) {
    super(parser);
  }

  @NotNull
  @Override
  protected JSParseResult doParseSingleParameter() {
    // A name counts as a parameter name only when ':' or '?:' follows it, as in name: T or name?:
    // T; otherwise, as in function(string), the whole parameter is parsed as a type.
    if (isParameterName(false, builder.getTokenType())) {
      final IElementType next = builder.lookAhead(1);
      if (next == JSTokenTypes.COLON
          ||
          (next == JSTokenTypes.QUEST
           && builder.lookAhead(2) == JSTokenTypes.COLON)
      ) {
        return super.doParseSingleParameter();
      }
    }

    final boolean result = myJavaScriptParser.getTypeParser().parseType();
    final IElementType elementType = getParameterType();
    return JSParseResult.acceptable(result, elementType);
  }
}
