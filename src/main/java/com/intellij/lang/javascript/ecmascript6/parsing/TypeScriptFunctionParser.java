/*
 * Adapts the ES6 function parser to TypeScript: parameter modifiers, decorators, the `?` mark on
 * optional methods, `this` as a parameter name, and the TypeScript element types. Modifier parsing
 * writes builder user data: `declare` sets methodsEmptinessKey to ALWAYS, and `async` sets
 * HAD_ASYNC_MODIFIER_KEY. parseFunctionNoMarker sets the emptiness to POSSIBLY only when it is
 * unset, and always restores the earlier value afterward. So a value from an enclosing declaration
 * holds while its functions are parsed and does not leak past them.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFunctionParser extends ES6FunctionParser<TypeScriptParser> {
  /**
   * Holds the access modifiers except `internal`.
   */
  public static final TokenSet VISIBILITY_MODIFIERS = TokenSet.andNot(JSTokenTypes.ACCESS_MODIFIERS, TokenSet.create(JSTokenTypes.INTERNAL_KEYWORD));
  private static final TokenSet FUNCTION_PARAMETER_MODIFIERS = TokenSet.orSet(VISIBILITY_MODIFIERS, TokenSet.create(JSTokenTypes.READONLY_KEYWORD, JSTokenTypes.OVERRIDE_KEYWORD));

  protected TypeScriptFunctionParser(final TypeScriptParser typeScriptParser) {
    super(typeScriptParser);
  }

  @Override
  protected void parseParameterAttributeList() {
    PsiBuilder.Marker attrList = builder.mark();

    if (builder.getTokenType() == JSTokenTypes.AT) {
      tryParseES7Decorators();
    }

    // A modifier is consumed only when an identifier follows it. In `(readonly: string)` the next
    // token is `:`, so `readonly` stays the parameter name.
    while (FUNCTION_PARAMETER_MODIFIERS.contains(builder.getTokenType())) {
      IElementType lookAhead = builder.lookAhead(1);
      if (!isIdentifierToken(lookAhead)) {
        break;
      }
      builder.advanceLexer();
    }

    attrList.done(getAttributeListElementType());
  }

  @Override
  public IElementType getParameterType() {
    return TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER;
  }

  @Override
  protected IElementType getFunctionExpressionElementType() {
    return JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION;
  }

  @Override
  public IElementType getFunctionDeclarationElementType() {
    return JSStubElementTypes.TYPESCRIPT_FUNCTION;
  }

  @Override
  public boolean parseAttributesList() {
    // On `[` it returns false and opens no marker.
    if (builder.getTokenType() == JSTokenTypes.LBRACKET) {
      return false;
    }

    PsiBuilder.Marker modifierList = builder.mark();

    boolean hadAttributes = tryParseES7Decorators();
    // Decorators before `export default` or a global module export close the list at once, without
    // reading further modifiers.
    if (hadAttributes &&
        (myJavaScriptParser.getStatementParser().isExportDefault() || myJavaScriptParser.getStatementParser().isGlobalModuleExport())) {
      modifierList.done(getAttributeListElementType());
      return true;
    }

    IElementType tokenType;
    while (JSTokenTypes.MODIFIERS.contains(tokenType = builder.getTokenType()) ||
           tokenType == JSTokenTypes.GET_KEYWORD ||
           tokenType == JSTokenTypes.SET_KEYWORD ||
           tokenType == JSTokenTypes.MULT ||
           TypeScriptStatementParser.isConstEnum(builder)) {

      if (builder.getTokenType() == JSTokenTypes.DECLARE_KEYWORD) {
        builder.putUserData(methodsEmptinessKey, FunctionParser.MethodEmptiness.ALWAYS);
      }
      else if (builder.getTokenType() == JSTokenTypes.ASYNC_KEYWORD) {
        builder.putUserData(HAD_ASYNC_MODIFIER_KEY, Boolean.TRUE);
      }
      IElementType lookAhead = builder.lookAhead(1);

      // A modifier directly followed by `(`, as in `get()` or `async()`, is the method name, so it
      // is left unconsumed.
      if (lookAhead == JSTokenTypes.LPAR) {
        break;
      }

      builder.advanceLexer();
      // Decorators after a modifier are parsed only when none came before the modifiers.
      if (builder.getTokenType() == JSTokenTypes.AT && !hadAttributes) {
        tryParseES7Decorators();
      }
    }

    modifierList.done(getAttributeListElementType());
    return true;
  }

  @Override
  public boolean parseFunctionNoMarker(@NotNull FunctionParser.Context context, @NotNull PsiBuilder.Marker functionMarker) {
    FunctionParser.@Nullable MethodEmptiness methodsEmptiness = builder.getUserData(methodsEmptinessKey);

    try {
      if (methodsEmptiness == null) {
        builder.putUserData(methodsEmptinessKey, FunctionParser.MethodEmptiness.POSSIBLY);
      }

      return super.parseFunctionNoMarker(context, functionMarker);
    }
    finally {
      // This runs in `finally`, so the earlier value comes back even when the base parse throws.
      builder.putUserData(methodsEmptinessKey, methodsEmptiness);
    }

  }

  @Override
  public boolean parseFunctionName(boolean functionKeywordWasOmitted, FunctionParser.Context context) {
    boolean result = super.parseFunctionName(functionKeywordWasOmitted, context);
    // The "?" of an optional method, "name?(...)".
    if (context == FunctionParser.Context.METHOD) parseParameterOptionalMark();
    return result;
  }

  @Override
  public void parseParameterOptionalMark() {
    if (builder.getTokenType() == JSTokenTypes.QUEST) {
      builder.advanceLexer();
    }
  }

  @Override
  protected boolean isParameterName(boolean allowPropertyNameAsIdentifier, IElementType tokenType) {
    if (tokenType == JSTokenTypes.THIS_KEYWORD) {
      return true;
    }

    return super.isParameterName(allowPropertyNameAsIdentifier, tokenType);
  }

  @Override
  public IElementType getParameterListElementType() {
    return TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER_LIST;
  }

  @Override
  protected boolean isAcceptableLambdaTokenAfterAsync(final IElementType tokenType) {
    // Allows generic async arrows such as `async <T>(x: T) => x`.
    return super.isAcceptableLambdaTokenAfterAsync(tokenType) || tokenType == JSTokenTypes.LT;
  }
}
