/*
 * Adapts the JSX function parser to Flow syntax. A leading `declare`, optionally followed by
 * `async function` and `export`, is wrapped as an attribute list and sets the builder-wide
 * methodsEmptinessKey to ALWAYS. parseSingleParameter reads that key, together with
 * FORCED_TYPE_KEY set by the type parser, to allow a parameter that is only a type. Other
 * overrides accept `?` after a parameter, `this` as a parameter name and `<` after `async` in
 * lambdas, and pick the Flow function and TypeScript parameter-list element types.
 */
package com.intellij.lang.javascript.flow.psi;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXFunctionParser;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.lang.javascript.parsing.JSParseResult;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.tree.IElementType;

public final class FlowJSFunctionParser extends JSXFunctionParser<FlowJSParser> {

  public FlowJSFunctionParser(final FlowJSParser parser) {
    super(parser);
  }

  @Override
  public void parseParameterOptionalMark() {
    // The `?` is only consumed, so it becomes part of the enclosing parameter node rather than a
    // node of its own.
    if (builder.getTokenType() == JSTokenTypes.QUEST) {
      builder.advanceLexer();
    }
  }

  @Override
  public boolean parseAttributesList() {
    if (builder.getTokenType() == JSTokenTypes.DECLARE_KEYWORD) {
      // One marker spans `declare` and any `async` or `export` after it, so they end up in a
      // single attribute-list node.
      final PsiBuilder.Marker mark = builder.mark();
      builder.advanceLexer();
      // `async` is taken only when `function` follows it, so `declare async` before anything else
      // leaves `async` for later parsing. HAD_ASYNC_MODIFIER_KEY records that the modifier has
      // already been consumed.
      if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) == JSTokenTypes.FUNCTION_KEYWORD) {
        builder.advanceLexer();
        builder.putUserData(HAD_ASYNC_MODIFIER_KEY, Boolean.TRUE);
      }
      if (builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD) {
        builder.advanceLexer();
      }
      mark.done(getAttributeListElementType());
      // This state stays on the builder after the return and is what parseSingleParameter checks.
      builder.putUserData(methodsEmptinessKey, FunctionParser.MethodEmptiness.ALWAYS);
      return true;
    }
    return super.parseAttributesList();
  }

  @Override
  public boolean parseSingleParameter(PsiBuilder.Marker parameterListMarker) {
    // Outside a bodiless declaration or a forced-type context, parameters follow the inherited rules.
    if (builder.getUserData(FunctionParser.methodsEmptinessKey) != FunctionParser.MethodEmptiness.ALWAYS &&
        !Boolean.TRUE.equals(builder.getUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY))) {
      return super.parseSingleParameter(parameterListMarker);
    }
    // Past the guard above, at least one of these two conditions holds.
    final boolean isTypeRequired = Boolean.TRUE.equals(builder.getUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY)) ||
                                   builder.getUserData(methodsEmptinessKey) == FunctionParser.MethodEmptiness.ALWAYS;
    // A named parameter is recognised only when a name is followed by `:` or `?`, as in `(x:
    // number)` or `(x?: string)`. In `(number, string)` each entry is instead parsed as a bare
    // type.
    if (!isTypeRequired ||
        isParameterName(true, builder.getTokenType()) && (
          builder.lookAhead(1) == JSTokenTypes.COLON || builder.lookAhead(1) == JSTokenTypes.QUEST
        )
      ) {

      final JSParseResult parseResult = doParseSingleParameter();
      final IElementType parameterType = parseResult.elementType;
      // Both an element type and an acceptable result are needed, otherwise control falls through
      // to the error below.
      if (parameterType != null && parseResult.isAcceptable) {
        parameterListMarker.done(parameterType);
        return true;
      }
    }
    else if (myJavaScriptParser.getTypeParser().parseType()) {
      // The list marker is finished as a parameter node that wraps just the parsed type.
      parameterListMarker.done(getParameterType());
      return true;
    }
    // Reached when either the name path or the type path fails. Dropping the marker leaves no
    // parameter node behind.
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.formal.parameter.name"));
    parameterListMarker.drop();
    return false;
  }

  @Override
  public boolean isFunctionDeclarationStart() {
    // Matches parseAttributesList, which consumes `declare async` before a function.
    return builder.getTokenType() == JSTokenTypes.DECLARE_KEYWORD && builder.lookAhead(1) == JSTokenTypes.ASYNC_KEYWORD ||
           super.isFunctionDeclarationStart();
  }

  @Override
  protected boolean isValidFirstParameterStart(IElementType next) {
    // Any token may begin the first parameter.
    return true;
  }

  @Override
  protected boolean isAcceptableLambdaTokenAfterAsync(final IElementType tokenType) {
    // Lets `async` be followed by a type parameter list, as in `async <T>(x: T) => x`.
    return super.isAcceptableLambdaTokenAfterAsync(tokenType) || tokenType == JSTokenTypes.LT;
  }

  @Override
  public IElementType getFunctionDeclarationElementType() {
    return FlowJSElementTypes.FLOW_JS_FUNCTION;
  }

  @Override
  protected IElementType getFunctionExpressionElementType() {
    return FlowJSElementTypes.FLOW_JS_FUNCTION_EXPRESSION;
  }

  @Override
  protected boolean isParameterName(boolean allowColorAfterMustBeFunction, IElementType tokenType) {
    // Accepting `this` lets `function f(this: T)` parse as a named parameter.
    return super.isParameterName(allowColorAfterMustBeFunction, tokenType) || tokenType == JSTokenTypes.THIS_KEYWORD;
  }

  @Override
  public IElementType getParameterListElementType() {
    return TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER_LIST;
  }
}
