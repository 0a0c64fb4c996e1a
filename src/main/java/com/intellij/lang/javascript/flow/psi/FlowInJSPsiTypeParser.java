/*
 * Parses Flow type annotations on top of the TypeScript type parser, adding maybe types (?T), the
 * existential type *, exact object types {| |}, function types with unnamed parameters such as
 * (string, number) => void, %checks predicates, object type spreads and +/- variance on type
 * parameters and members. parseDistinctType is the entry for one type: it hands the prefix forms
 * to parseDistinctTypeInner, then turns a type followed by => into a function type whose parameter
 * list is the type already parsed. ARROW_FUNCTION_RETURN_TYPE_KEY, kept as user data on the shared
 * builder, switches this => handling off while TRUE; the parenthesized branch clears it around
 * nested types and restores it afterwards.
 */
package com.intellij.lang.javascript.flow.psi;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser;
import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptPsiTypeParser;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf;
import com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Generic over the host ES6Parser; function and expression parser helpers are reached by casting
 * myJavaScriptParser to ES6Parser.
 */
public class FlowInJSPsiTypeParser<T extends ES6Parser<?,?,?,?>> extends TypeScriptPsiTypeParser<T> {
  /**
   * Builder user-data flag: when TRUE, parseDistinctType leaves a trailing => alone,
   * parseFunctionReturnType parses its return type without function types, and (T) => is not taken
   * as a one-parameter function type. Null and FALSE act the same, since each check compares with
   * Boolean.TRUE.
   */
  protected static final Key<Boolean> ARROW_FUNCTION_RETURN_TYPE_KEY = Key.create("js.parser.arrow.function.return.type");

  public FlowInJSPsiTypeParser(T parser) {
    super(parser);
  }

  /**
   * Each union or intersection component is parsed as a full distinct type, so a component can
   * itself become a function type through the => loop when functionTypeAllowed is true.
   */
  @Override
  public boolean parseUnionOrIntersectionComponent(boolean functionTypeAllowed) {
    return parseDistinctType(functionTypeAllowed, true);
  }

  /**
   * After a colon, a bare : %checks skips the type and keeps result true; otherwise the type is
   * parsed and a predicate may still follow, as in : boolean %checks. Without a colon the
   * TypeScript behaviour applies.
   */
  @Override
  public boolean tryParseFunctionReturnType() {
    if (builder.getTokenType() == JSTokenTypes.COLON) {
      builder.advanceLexer();
      boolean result = true;
      if (builder.getTokenType() != JSTokenTypes.PERC) {
        result = parseType();
      }
      tryParseTypePredicate();
      return result;
    }

    return super.tryParseFunctionReturnType();
  }

  /**
   * Completes a function type whose parameter list is already closed: requires =>, parses the
   * return type as a union or intersection, and closes marker, which must start before the
   * parameter list, as FLOW_FUNCTION_TYPE. The incoming result is ANDed with both steps, so an
   * earlier failure is kept.
   */
  @Override
  protected boolean parseFunctionReturnType(final PsiBuilder.Marker marker, boolean result) {
    result &= checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt");
    // Function types are allowed in the return type unless the arrow flag is TRUE, so outside that
    // case A => B => C nests to the right as A => (B => C).
    result &= parseInUnionOrIntersectionType(true, true, !Boolean.TRUE.equals(builder.getUserData(ARROW_FUNCTION_RETURN_TYPE_KEY)));
    marker.done(FlowJSElementTypes.FLOW_FUNCTION_TYPE);
    return result;
  }

  @Override
  public boolean tryParseArrowFunctionReturnType() {
    return true;
  }

  /**
   * The first-component position is ignored; only the caller's context decides whether function
   * types are allowed.
   */
  @Override
  protected boolean isFunctionTypeAllowed(boolean isFirstComponent, boolean allowedByContext) {
    return allowedByContext;
  }

  /**
   * Trace for string => number: parseDistinctTypeInner reads string, the start marker is closed as
   * a parameter list, and a marker preceding it receives => number and becomes FLOW_FUNCTION_TYPE.
   * Each round leaves a fresh unclosed marker at the start, so the outermost start can still be
   * rolled back or dropped below.
   */
  @Override
  protected boolean parseDistinctType(boolean isFunctionTypeAllowed, boolean readonlyTypeAllowed) {
    PsiBuilder.Marker functionTypeStartMarker = builder.mark();
    boolean result = parseDistinctTypeInner(isFunctionTypeAllowed);

    // While the arrow flag is TRUE a => after the type is left for the caller.
    if (Boolean.TRUE.equals(builder.getUserData(ARROW_FUNCTION_RETURN_TYPE_KEY))) {
      isFunctionTypeAllowed = false;
    }

    while (isFunctionTypeAllowed && builder.getTokenType() == JSTokenTypes.EQGT) {
      // precede() is called before done() so the new marker starts at the same offset as the
      // parameter list it will enclose.
      PsiBuilder.Marker newFunctionTypeStartMarker = functionTypeStartMarker.precede();
      functionTypeStartMarker.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getParameterListElementType());
      functionTypeStartMarker = newFunctionTypeStartMarker;

      // A second preceding marker is reserved before the function type is closed, keeping an open
      // marker at the start for the next round and for the rollback below.
      newFunctionTypeStartMarker = functionTypeStartMarker.precede();
      result &= parseFunctionReturnType(functionTypeStartMarker, result);
      functionTypeStartMarker = newFunctionTypeStartMarker;
    }

    // On failure everything since the start, including any function type, is rolled back and
    // reparsed with function types off, yet false is still returned; a failure followed by : keeps
    // the tree as parsed.
    if (!result && builder.getTokenType() != JSTokenTypes.COLON) { // retry without function types
      functionTypeStartMarker.rollbackTo();
      parseDistinctTypeInner(false);
      return false;
    }
    else {
      // The outermost spare marker never became an element, so it is only dropped.
      functionTypeStartMarker.drop();
      return result;
    }
  }

  /**
   * Parses the Flow-specific prefix forms of one type and falls back to the TypeScript parser for
   * the rest. markerForArrayType starts before the type so parseSuffixType can wrap it in array
   * suffixes; every branch either passes it to parseSuffixType or drops it.
   */
  private boolean parseDistinctTypeInner(boolean functionTypeAllowed) {
    final IElementType firstToken = builder.getTokenType();
    final PsiBuilder.Marker markerForArrayType = builder.mark();

    // ?T: the inner type is parsed with the same function-type permission and wrapped as
    // MAYBE_TYPE.
    if (firstToken == JSTokenTypes.QUEST) {
      final PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      parseDistinctType(functionTypeAllowed, true);
      marker.done(FlowJSElementTypes.MAYBE_TYPE);
      return parseSuffixType(markerForArrayType);
    }
    else if (firstToken == JSTokenTypes.MULT) {
      final PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      marker.done(getSingleTypeElementType());
      return parseSuffixType(markerForArrayType);
    }
    else if (firstToken == JSTokenTypes.FUNCTION_KEYWORD) {
      // & rather than && so array suffixes are still parsed after a failed type.
      return parserSingleType() & parseSuffixType(markerForArrayType);
    }
    else if (firstToken == JSTokenTypes.LBRACE_OR) {
      return parseObjectType(JSTokenTypes.OR_RBRACE, "javascript.parser.message.missing.or_rbrace") &
             parseSuffixType(markerForArrayType);
    }

    // A parenthesis can open a grouped type, a list of unnamed parameters, or a one-parameter
    // function type; the token after the first inner type decides which.
    if (firstToken == JSTokenTypes.LPAR) {
      // If function types are allowed and isFunctionTypeExpected is true, this branch is skipped
      // and the TypeScript parser handles the parenthesis; the same happens for (), (& and (|.
      final boolean isNamedFunctionTypeParameter = functionTypeAllowed && isFunctionTypeExpected();

      final IElementType lookahead = builder.lookAhead(1);
      if (!isNamedFunctionTypeParameter && lookahead != JSTokenTypes.RPAR && lookahead != JSTokenTypes.AND && lookahead != JSTokenTypes.OR) {
        // beforeLBrace may become the parameter list and afterLBrace a union or intersection
        // starting after the parenthesis; each branch closes at most one and drops the rest.
        final PsiBuilder.Marker beforeLBrace = builder.mark();
        builder.advanceLexer();

        final PsiBuilder.Marker afterLBrace = builder.mark();

        // The flag is cleared inside the parentheses so an enclosed type such as (A => B) may hold
        // a function type, then restored for what follows the parenthesis.
        Boolean alreadyProcessingArrow = builder.getUserData(ARROW_FUNCTION_RETURN_TYPE_KEY);
        builder.putUserData(ARROW_FUNCTION_RETURN_TYPE_KEY, null);
        parseDistinctType(true, true);
        builder.putUserData(ARROW_FUNCTION_RETURN_TYPE_KEY, alreadyProcessingArrow);
        final IElementType tokenAfterType = builder.getTokenType();

        // A comma means a list of unnamed parameters such as (string, number) => void; the first
        // type is already parsed, so the remaining ones start at the comma and firstParam is
        // false.
        if (tokenAfterType == JSTokenTypes.COMMA) {
          parseFunctionParameters(false);
          checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");

          afterLBrace.drop();

          // The list spans from the opening parenthesis; the function type marker precedes it so
          // the element covers the whole type, and parseFunctionReturnType requires the =>.
          beforeLBrace.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getParameterListElementType());
          parseFunctionReturnType(beforeLBrace.precede(), true);
        }
        else if (tokenAfterType == JSTokenTypes.AND || tokenAfterType == JSTokenTypes.OR) {
          builder.advanceLexer();
          parseInUnionOrIntersectionType(tokenAfterType == JSTokenTypes.OR, false, functionTypeAllowed);
          afterLBrace.done(TypeScriptStubElementTypes.UNION_OR_INTERSECTION_TYPE);
          beforeLBrace.drop();

          // A comma after the union makes it the first unnamed parameter: it is wrapped as a
          // parameter and the remaining parameters are parsed.
          if (builder.getTokenType() == JSTokenTypes.COMMA) {
            final PsiBuilder.Marker precede = afterLBrace.precede();
            precede.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getParameterType());
            parseFunctionParameters(false);
          }
          checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
        }
        else if (tokenAfterType == JSTokenTypes.RPAR) {
          // (T) => R with one unnamed parameter, taken only when function types are allowed and
          // the arrow flag was not TRUE before the parenthesis; otherwise (T) is a plain grouping.
          if (builder.lookAhead(1) == JSTokenTypes.EQGT && functionTypeAllowed && !Boolean.TRUE.equals(alreadyProcessingArrow)) {
            builder.advanceLexer();

            afterLBrace.drop();

            beforeLBrace.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getParameterListElementType());
            parseFunctionReturnType(beforeLBrace.precede(), true);
          }
          else {
            // Plain grouping builds no element of its own; the inner type stands for the whole
            // parenthesized type.
            builder.advanceLexer();
            afterLBrace.drop();
            beforeLBrace.drop();
          }
        }
        else {
          // Any other token after the inner type is an error; all three markers are dropped and no
          // suffix is parsed.
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.rparen"));
          afterLBrace.drop();
          beforeLBrace.drop();
          markerForArrayType.drop();
          return false;
        }

        return parseSuffixType(markerForArrayType);
      }
    }

    // Other forms go to the TypeScript parser with readonly types allowed.
    markerForArrayType.drop();
    return super.parseDistinctType(functionTypeAllowed, true);
  }

  /**
   * Member modifiers in order: static first, then a + or - variance sign.
   */
  private static final JSModifiersStructure TYPE_MEMBER_MODIFIERS = new JSOrderedModifiersStructure(
    new JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD), new JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS));
  /**
   * Handles the Flow additions at the start of a type member, then lets the TypeScript parser
   * finish the member with the same marker.
   */
  @Override
  public boolean parseTypeMember() {
    final PsiBuilder.Marker marker = builder.mark();
    // ...T spreads another object type into this one; a bare ... before }, comma or semicolon has
    // no type. The member and its separator are finished here, so the TypeScript member parsing is
    // not reached.
    if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer();

      final IElementType tokenType = builder.getTokenType();
      if (tokenType != JSTokenTypes.RBRACE && tokenType != JSTokenTypes.COMMA && tokenType != JSTokenTypes.SEMICOLON) {
        parseType();
      }

      marker.done(FlowJSElementTypes.OBJECT_TYPE_SPREAD);
      forceCheckForSemicolonOrComma();
      return true;
    }

    // get or set counts as an accessor keyword only when a name follows, so get: string is still a
    // property named get; the keyword is wrapped as an attribute list.
    if (JSTokenTypes.GET_SET.contains(builder.getTokenType()) && JSKeywordSets.IDENTIFIER_NAMES.contains(builder.lookAhead(1))) {
      final PsiBuilder.Marker mark = builder.mark();
      builder.advanceLexer();
      mark.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getAttributeListElementType());
    }

    ((ES6Parser)myJavaScriptParser).parseModifiers(TYPE_MEMBER_MODIFIERS, true, AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE);
    return super.parseTypeMember(marker);
  }

  /**
   * Any [ at the start of a member is read as an index signature.
   */
  @Override
  public boolean isIndexSignatureProperty() {
    return builder.getTokenType() == JSTokenTypes.LBRACKET;
  }

  @Override
  public boolean parseIndexSignatureNoMarker(PsiBuilder.Marker startMarker, boolean statementEndRequired) {
    return parseIndexSignatureNoMarker(startMarker, builder, (ES6Parser)myJavaScriptParser, statementEndRequired, false);
  }

  @NotNull
  @Override
  protected IElementType getFunctionSignatureElementType() {
    return FlowJSElementTypes.FLOW_FUNCTION_SIGNATURE;
  }

  /**
   * When FORCED_TYPE_KEY is TRUE the annotation is required: a missing colon is reported here, and
   * parsing still goes on through the TypeScript method.
   */
  @Override
  public boolean tryParseType() {
    if (Boolean.TRUE.equals(builder.getUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY))) {
      if (builder.getTokenType() != JSTokenTypes.COLON) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.colon"));
      }
    }

    return super.tryParseType();
  }

  /**
   * Parses an optional variance sign, a required name, then either = default or : bound optionally
   * followed by = default. For +T: Object = {} the sign is consumed, T read, the bound and default
   * parsed, and TYPE_PARAMETER closed.
   */
  @Override
  public boolean parseTypeParameter() {
    final PsiBuilder.Marker typeParameter = builder.mark();

    if (builder.getTokenType() == JSTokenTypes.PLUS || builder.getTokenType() == JSTokenTypes.MINUS) {
      builder.advanceLexer();
    }

    // Without a name no element is created and false is returned; a sign already consumed stays
    // outside any element.
    if (!isIdentifierToken(builder.getTokenType())) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
      typeParameter.drop();
      return false;
    }

    builder.advanceLexer();

    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      parseType();
    }
    else if (builder.getTokenType() == JSTokenTypes.COLON) {
      builder.advanceLexer();
      // A failed bound still closes the element so the partial parameter stays in the tree, but
      // false is returned.
      if (!parseType()) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.typename"));
        typeParameter.done(TypeScriptStubElementTypes.TYPE_PARAMETER);
        return false;
      }

      if (builder.getTokenType() == JSTokenTypes.EQ) {
        builder.advanceLexer();
        parseType();
      }
    }
    typeParameter.done(TypeScriptStubElementTypes.TYPE_PARAMETER);
    return true;
  }

  /**
   * After the type parameters, reads a parenthesized list of possibly unnamed parameters into a
   * parameter-list element.
   */
  @Override
  protected boolean parseFunctionParameterList() {
    if (!tryParseTypeParameterList()) return true;

    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      PsiBuilder.Marker parameterList = builder.mark();

      builder.advanceLexer();

      boolean result = parseFunctionParameters(true);

      // A missing ) needs no report here: parseFunctionParameters stops only at ) or after
      // reporting an error.
      if (builder.getTokenType() == JSTokenTypes.RPAR) {
        builder.advanceLexer();
      }

      parameterList.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getParameterListElementType());
      return result;
    }

    // After the error an empty, zero-width parameter list is still closed.
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lparen"));
    final PsiBuilder.Marker parameterList = builder.mark();
    parameterList.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getParameterListElementType());
    return true;
  }

  /**
   * Parses parameters up to the closing parenthesis without consuming it; each is an optional ...,
   * an optional name followed by : or ?:, and a type. firstParam true means no comma precedes the
   * first item; callers that already parsed a first type pass false so the loop begins at the
   * comma. Returns false on a bad separator or any failed type.
   */
  private boolean parseFunctionParameters(boolean firstParam) {
    boolean result = true;
    while (builder.getTokenType() != JSTokenTypes.RPAR) {
      if (firstParam) {
        firstParam = false;
      } else if (builder.getTokenType() != JSTokenTypes.COMMA) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma.or.rparen"));
        result = false;
        break;
      } else {
        builder.advanceLexer();
        // support last comma in the list
        if (builder.getTokenType() == JSTokenTypes.RPAR &&
            ((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).allowLastCommaInParameterAndArgumentList()) {
          break;
        }
      }
      PsiBuilder.Marker parameter = builder.mark();
      if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) {
        builder.advanceLexer();
      }

      // A name is taken only when : or ?: follows, so (string) keeps string as a type; for x?:
      // number, x is consumed, the optional mark parsed by the function parser, then the colon
      // consumed.
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(builder.getTokenType()) &&
          (builder.lookAhead(1) == JSTokenTypes.COLON || (builder.lookAhead(1) == JSTokenTypes.QUEST && builder.lookAhead(2) == JSTokenTypes.COLON))) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.QUEST) {
          ((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).parseParameterOptionalMark();
        }
        builder.advanceLexer();
      }

      result &= parseType();
      // The parameter element is closed even when its type failed.
      parameter.done(((ES6FunctionParser)((ES6Parser)myJavaScriptParser).getFunctionParser()).getParameterType());
    }
    return result;
  }

  /**
   * Parses what follows an alias name: an optional : supertype stored as a type parameter
   * constraint, then = and the aliased type. Without = it returns false, and the missing = is
   * reported only when OPAQUE_TYPE_KEY is not TRUE.
   */
  @Override
  public boolean parseTypeAliasType() {
    if (builder.getTokenType() == JSTokenTypes.COLON) {
      builder.advanceLexer();
      PsiBuilder.Marker typeConstraint = builder.mark();
      parseType();
      typeConstraint.done(TypeScriptStubElementTypes.TYPE_PARAMETER_CONSTRAINT);
    }

    if (builder.getTokenType() != JSTokenTypes.EQ) {
      if (!Boolean.TRUE.equals(builder.getUserData(FlowJSPsiTypeParser.OPAQUE_TYPE_KEY))) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.equal"));
      }
      return false;
    }

    builder.advanceLexer();
    return parseType();
  }

  @NotNull
  @Override
  protected String getTypeNameExpectedMessage() {
    return JavaScriptBundle.message("javascript.parser.message.expected.typename.or.*");
  }

  /**
   * Does nothing unless the token is %; otherwise builds TYPE_PREDICATE from % checks and an
   * optional parenthesized expression. A wrong word after % is reported but still consumed, so the
   * element covers it.
   */
  protected void tryParseTypePredicate() {
    if (builder.getTokenType() != JSTokenTypes.PERC) {
      return;
    }

    PsiBuilder.Marker typePredicate = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() != JSTokenTypes.IDENTIFIER || !"checks".equals(builder.getTokenText())) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.checks"));
    }
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      ((ES6ExpressionParser)((ES6Parser)myJavaScriptParser).getExpressionParser()).parseParenthesizedExpression();
    }
    typePredicate.done(FlowJSElementTypes.TYPE_PREDICATE);
  }

  /**
   * typeof (expr) keeps the parentheses as a PARENTHESIZED_EXPRESSION; a failed inner expression
   * drops the marker and returns false, while a missing ) is reported but the element still
   * closed.
   */
  @Override
  protected boolean parseTypeOfInnerExpression() {
    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      final PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      if (!super.parseTypeOfInnerExpression()) {
        marker.drop();
        return false;
      }
      if (builder.getTokenType() != JSTokenTypes.RPAR) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.rparen"));
      }
      else {
        builder.advanceLexer();
      }
      marker.done(JSElementTypes.PARENTHESIZED_EXPRESSION);
      return true;
    }

    return super.parseTypeOfInnerExpression();
  }

  @Override
  protected boolean allowSingleTemplateLiteralInType() {
    return false;
  }

  @Override
  protected boolean allowTypeArgumentsTrailingComma() {
    return true;
  }
}
