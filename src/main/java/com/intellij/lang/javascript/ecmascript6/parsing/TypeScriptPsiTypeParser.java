package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.parsing.JSPsiTypeParser;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Parser for TypeScript types: conditional, union and intersection types, type operators (keyof, unique,
 * readonly, infer), array and indexed access types, function and constructor types, object types with their
 * members, mapped types, tuples, literal types, typeof queries, import types, type references with type
 * arguments; also type parameter and type argument lists and the type predicates of return types.
 */
public class TypeScriptPsiTypeParser<T extends ES6Parser> extends JSPsiTypeParser<T> {
  private static final TokenSet TYPE_PARAMETER_MODIFIERS = TokenSet.create(JSTokenTypes.IN_KEYWORD, JSTokenTypes.OUT_KEYWORD,
                                                                           JSTokenTypes.CONST_KEYWORD);
  /** Tokens after "&lt;...&gt;" in an expression that make the list type arguments rather than comparisons. */
  private static final TokenSet AFTER_TYPE_ARGUMENTS_IN_EXPRESSION =
    TokenSet.create(JSTokenTypes.LPAR, JSTokenTypes.BACKQUOTE, JSTokenTypes.DOT, JSTokenTypes.ELVIS, JSTokenTypes.RPAR,
                    JSTokenTypes.RBRACKET, JSTokenTypes.COMMA, JSTokenTypes.SEMICOLON, JSTokenTypes.COLON, JSTokenTypes.EQEQ,
                    JSTokenTypes.EQEQEQ, JSTokenTypes.NE, JSTokenTypes.NEQEQ, JSTokenTypes.RBRACE);
  /** Whether what follows the modifiers of an object type member can be that member: a name, or a signature. */
  protected static final Predicate<PsiBuilder> AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE =
    b -> isPropertyNameStart(b.getTokenType()) || b.getTokenType() == JSTokenTypes.LPAR || b.getTokenType() == JSTokenTypes.LT;

  /** True while the type after "extends" of a conditional type is parsed, where a conditional type cannot start. */
  private boolean myInConditionalExtends;

  public TypeScriptPsiTypeParser(T parser) {
    super(parser);
  }

  /**
   * ": Type"; the function parser reads return types through this too, so a type predicate is accepted.
   */
  @Override
  public boolean tryParseType() {
    return tryParseFunctionReturnType();
  }

  @Override
  public boolean tryParseFunctionReturnType() {
    if (builder.getTokenType() != JSTokenTypes.COLON) return false;
    builder.advanceLexer();
    if (!parseReturnType()) {
      builder.error(getTypeNameExpectedMessage());
    }
    return true;
  }

  @Override
  public boolean tryParseArrowFunctionReturnType() {
    return tryParseFunctionReturnType();
  }

  /**
   * A whole type; function types are read where a member of its union may stand (see parseDistinctType).
   */
  @Override
  public boolean parseType() {
    return parseConditionalType();
  }

  @Override
  public void parseTypeInGenericArgument() {
    parseType();
  }

  /**
   * A return type, which may be a type predicate: "x is T", "this is T", "asserts x", "asserts x is T".
   */
  private boolean parseReturnType() {
    IElementType type = builder.getTokenType();
    boolean asserts = isContextualKeyword(type, JSTokenTypes.ASSERTS_KEYWORD, "asserts") &&
                      (isIdentifierName(builder.lookAhead(1)) || builder.lookAhead(1) == JSTokenTypes.THIS_KEYWORD) &&
                      !hasLineTerminator(builder, 1);
    IElementType name = builder.lookAhead(asserts ? 1 : 0);
    if (!asserts && !isIdentifierName(name) && name != JSTokenTypes.THIS_KEYWORD) return parseType();
    PsiBuilder.Marker predicate = builder.mark();
    if (asserts) builder.advanceLexer();
    builder.advanceLexer();
    boolean is = isContextualKeyword(builder.getTokenType(), JSTokenTypes.IS_KEYWORD, "is") && !hasLineTerminatorBefore(builder);
    if (!asserts && !is) {
      predicate.rollbackTo();
      return parseType();
    }
    if (is) {
      builder.advanceLexer();
      if (!parseType()) builder.error(getTypeNameExpectedMessage());
    }
    predicate.done(TypeScriptStubElementTypes.TYPE_PREDICATE);
    return true;
  }

  /** A word that is a keyword only in some places, lexed as its keyword token or as a plain identifier. */
  private boolean isContextualKeyword(IElementType type, IElementType keyword, String text) {
    return type == keyword || type == JSTokenTypes.IDENTIFIER && text.equals(builder.getTokenText());
  }

  /**
   * "(...) =>", "&lt;T&gt;(...) =>", "new (...) =>" and "abstract new (...) =>".
   */
  protected boolean isFunctionTypeExpected() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.LT || type == JSTokenTypes.NEW_KEYWORD) return true;
    if (type == JSTokenTypes.ABSTRACT_KEYWORD) return builder.lookAhead(1) == JSTokenTypes.NEW_KEYWORD;
    if (type != JSTokenTypes.LPAR) return false;
    int depth = 0;
    for (int i = 0; i < 10000; i++) {
      IElementType token = builder.lookAhead(i);
      if (token == null) return false;
      if (token == JSTokenTypes.LPAR) depth++;
      else if (token == JSTokenTypes.RPAR && --depth == 0) return builder.lookAhead(i + 1) == JSTokenTypes.EQGT;
    }
    return false;
  }

  private boolean parseFunctionType() {
    PsiBuilder.Marker function = builder.mark();
    if (builder.getTokenType() == JSTokenTypes.ABSTRACT_KEYWORD) builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.NEW_KEYWORD) builder.advanceLexer();
    parseFunctionReturnType(function, parseFunctionParameterList());
    return true;
  }

  /**
   * The type parameters and the "(parameters)" of a function type or signature; returns whether they parsed.
   */
  protected boolean parseFunctionParameterList() {
    tryParseTypeParameterList();
    if (builder.getTokenType() == JSTokenTypes.LPAR) {
      return myJavaScriptParser.getFunctionParser().parseParameterList(false);
    }
    builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lparen"));
    return false;
  }

  /**
   * "=&gt; ReturnType" of a function type, whose marker (opened before its parameters) it closes; returns result
   * as the caller's parse so far had it.
   */
  protected boolean parseFunctionReturnType(final PsiBuilder.Marker marker, boolean result) {
    if (checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt") && !parseReturnType()) {
      builder.error(getTypeNameExpectedMessage());
    }
    marker.done(TypeScriptStubElementTypes.FUNCTION_TYPE);
    return result;
  }

  /**
   * "Check extends Extends ? True : False", or the union type alone.
   */
  private boolean parseConditionalType() {
    PsiBuilder.Marker conditional = builder.mark();
    if (!parseUnionType()) {
      conditional.drop();
      return false;
    }
    if (builder.getTokenType() != JSTokenTypes.EXTENDS_KEYWORD || myInConditionalExtends || hasLineTerminatorBefore(builder)) {
      conditional.drop();
      return true;
    }
    builder.advanceLexer();
    boolean inConditionalExtends = myInConditionalExtends;
    myInConditionalExtends = true;
    try {
      if (!parseType()) builder.error(getTypeNameExpectedMessage());
    }
    finally {
      myInConditionalExtends = inConditionalExtends;
    }
    if (checkMatches(builder, JSTokenTypes.QUEST, "javascript.parser.message.expected.quest") && !parseType()) {
      builder.error(getTypeNameExpectedMessage());
    }
    if (checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon") && !parseType()) {
      builder.error(getTypeNameExpectedMessage());
    }
    conditional.done(TypeScriptStubElementTypes.CONDITIONAL_TYPE);
    return true;
  }

  private boolean parseUnionType() {
    return parseInUnionOrIntersectionType(true, true, true);
  }

  /**
   * Types joined by "|" (a union of intersections) or "&amp;". At the start of a type a leading separator is
   * allowed, and two or more members make a union or intersection type; otherwise (isStart false) the members
   * after a separator that the caller consumed are read, and the caller marks the whole. A member may be a
   * function type where isFunctionTypeAllowed lets it.
   */
  protected boolean parseInUnionOrIntersectionType(boolean isUnion, boolean isStart, boolean functionTypeAllowed) {
    IElementType separator = isUnion ? JSTokenTypes.OR : JSTokenTypes.AND;
    PsiBuilder.Marker list = builder.mark();
    boolean leading = isStart && builder.getTokenType() == separator;
    if (leading) builder.advanceLexer();
    if (!parseUnionOrIntersectionMember(isUnion, isFunctionTypeAllowed(isStart, functionTypeAllowed))) {
      if (leading || !isStart) builder.error(getTypeNameExpectedMessage());
      list.drop();
      return leading;
    }
    int members = 1;
    while (builder.getTokenType() == separator) {
      builder.advanceLexer();
      if (!parseUnionOrIntersectionMember(isUnion, isFunctionTypeAllowed(false, functionTypeAllowed))) {
        builder.error(getTypeNameExpectedMessage());
        break;
      }
      members++;
    }
    if (isStart && members > 1) list.done(TypeScriptStubElementTypes.UNION_OR_INTERSECTION_TYPE);
    else list.drop();
    return true;
  }

  private boolean parseUnionOrIntersectionMember(boolean isUnion, boolean functionTypeAllowed) {
    return isUnion ? parseInUnionOrIntersectionType(false, true, functionTypeAllowed) : parseUnionOrIntersectionComponent(functionTypeAllowed);
  }

  /**
   * Whether a member of a union or intersection may be a function type without parentheses: only the first.
   */
  protected boolean isFunctionTypeAllowed(boolean isFirstComponent, boolean allowedByContext) {
    return isFirstComponent && allowedByContext;
  }

  /**
   * One member of an intersection type.
   */
  public boolean parseUnionOrIntersectionComponent(boolean functionTypeAllowed) {
    return parseDistinctType(functionTypeAllowed, true);
  }

  /**
   * A function or constructor type where one is allowed and expected, else a type operator or a postfix type.
   */
  protected boolean parseDistinctType(boolean isFunctionTypeAllowed, boolean readonlyTypeAllowed) {
    if (isFunctionTypeAllowed && isFunctionTypeExpected()) return parseFunctionType();
    return parseTypeOperatorType(readonlyTypeAllowed);
  }

  /**
   * "keyof T", "unique symbol", "readonly T[]" (where allowed), "infer U [extends C]", or a postfix type.
   */
  private boolean parseTypeOperatorType(boolean readonlyTypeAllowed) {
    IElementType type = builder.getTokenType();
    boolean operator = type == JSTokenTypes.KEYOF_KEYWORD || type == JSTokenTypes.READONLY_KEYWORD && readonlyTypeAllowed ||
                       type == JSTokenTypes.IDENTIFIER && "unique".equals(builder.getTokenText());
    if (operator && isTypeStart(builder.lookAhead(1))) {
      PsiBuilder.Marker typeOperator = builder.mark();
      builder.advanceLexer();
      parseTypeOperatorType(true);
      typeOperator.done(TypeScriptStubElementTypes.TYPE_OPERATOR);
      return true;
    }
    if (type == JSTokenTypes.INFER_KEYWORD && isIdentifierName(builder.lookAhead(1))) {
      PsiBuilder.Marker infer = builder.mark();
      builder.advanceLexer();
      PsiBuilder.Marker parameter = builder.mark();
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD && myInConditionalExtends) {
        parseTypeParameterConstraint();
      }
      parameter.done(TypeScriptStubElementTypes.TYPE_PARAMETER);
      infer.done(TypeScriptStubElementTypes.INFER_TYPE);
      return true;
    }
    return parsePostfixType();
  }

  private boolean isTypeStart(IElementType type) {
    return type != null && (isIdentifierName(type) || type == JSTokenTypes.LPAR || type == JSTokenTypes.LBRACE ||
                            type == JSTokenTypes.LBRACKET || type == JSTokenTypes.LT || type == JSTokenTypes.MINUS ||
                            type == JSTokenTypes.BACKQUOTE || JSTokenTypes.LITERALS.contains(type) ||
                            type == JSTokenTypes.TYPEOF_KEYWORD || type == JSTokenTypes.THIS_KEYWORD || type == JSTokenTypes.NEW_KEYWORD);
  }

  /**
   * A primary type followed by "[]" (array types) and "[K]" (indexed access types).
   */
  private boolean parsePostfixType() {
    PsiBuilder.Marker type = builder.mark();
    if (!parsePrimaryType()) {
      type.drop();
      return false;
    }
    return parseSuffixType(type);
  }

  /**
   * The "[]" and "[K]" suffixes after a type; the given marker, opened before that type, is closed by each suffix
   * or dropped.
   */
  protected boolean parseSuffixType(PsiBuilder.Marker type) {
    while (builder.getTokenType() == JSTokenTypes.LBRACKET && !hasLineTerminatorBefore(builder)) {
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.RBRACKET) {
        builder.advanceLexer();
        type.done(TypeScriptStubElementTypes.ARRAY_TYPE);
      }
      else {
        if (!parseType()) builder.error(getTypeNameExpectedMessage());
        checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
        type.done(TypeScriptStubElementTypes.INDEXED_ACCESS_TYPE);
      }
      type = type.precede();
    }
    type.drop();
    return true;
  }

  private boolean parsePrimaryType() {
    IElementType type = builder.getTokenType();
    if (type == null) return false;
    if (type == JSTokenTypes.LPAR) {
      PsiBuilder.Marker parenthesized = builder.mark();
      builder.advanceLexer();
      if (!parseType()) builder.error(getTypeNameExpectedMessage());
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
      parenthesized.done(TypeScriptStubElementTypes.PARENTHESIZED);
      return true;
    }
    if (type == JSTokenTypes.LBRACE) return parseObjectType();
    if (type == JSTokenTypes.LBRACKET) return parseTupleType();
    if (JSTokenTypes.STRING_LITERALS.contains(type)) {
      myJavaScriptParser.buildTokenElement(TypeScriptStubElementTypes.STRING_LITERAL_TYPE);
      return true;
    }
    if (type == JSTokenTypes.NUMERIC_LITERAL) {
      myJavaScriptParser.buildTokenElement(TypeScriptStubElementTypes.NUMBER_LITERAL_TYPE);
      return true;
    }
    if (type == JSTokenTypes.MINUS && builder.lookAhead(1) == JSTokenTypes.NUMERIC_LITERAL) {
      PsiBuilder.Marker literal = builder.mark();
      builder.advanceLexer();
      builder.advanceLexer();
      literal.done(TypeScriptStubElementTypes.NUMBER_LITERAL_TYPE);
      return true;
    }
    if (type == JSTokenTypes.TRUE_KEYWORD || type == JSTokenTypes.FALSE_KEYWORD) {
      myJavaScriptParser.buildTokenElement(TypeScriptStubElementTypes.BOOLEAN_LITERAL_TYPE);
      return true;
    }
    if (type == JSTokenTypes.BACKQUOTE && allowSingleTemplateLiteralInType()) return parseTemplateLiteralType();
    if (isImportTypeStart()) return parseImportType();
    if (type == JSTokenTypes.TYPEOF_KEYWORD) {
      PsiBuilder.Marker typeOf = builder.mark();
      builder.advanceLexer();
      if (isImportTypeStart()) parseImportType();
      else if (!parseTypeOfInnerExpression()) builder.error(getTypeNameExpectedMessage());
      else if (!hasLineTerminatorBefore(builder)) tryParseTypeArgumentList(true, false, false);
      typeOf.done(TypeScriptStubElementTypes.TYPEOF_TYPE);
      return true;
    }
    if (type == JSTokenTypes.THIS_KEYWORD) {
      myJavaScriptParser.buildTokenElement(TypeScriptStubElementTypes.THIS_TYPE);
      return true;
    }
    if (isIdentifierName(type) || type == JSTokenTypes.VOID_KEYWORD || type == JSTokenTypes.NULL_KEYWORD) {
      return parserSingleType();
    }
    return false;
  }

  /**
   * A named type with its type arguments: "a.B&lt;C&gt;", or a keyword type such as "void".
   */
  protected boolean parserSingleType() {
    PsiBuilder.Marker single = builder.mark();
    if (!parseQualifiedTypeName()) builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.LT && !hasLineTerminatorBefore(builder)) tryParseTypeArgumentList(true, false, true);
    single.done(getSingleTypeElementType());
    return true;
  }

  protected IElementType getSingleTypeElementType() {
    return TypeScriptStubElementTypes.SINGLE_TYPE;
  }

  private boolean isImportTypeStart() {
    return builder.getTokenType() == JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LPAR;
  }

  /**
   * "import("module").A.B&lt;C&gt;": a type of another module, a single type whose name starts with the import; the import is
   * the qualifier of the references "A" and "A.B", as in a qualified type name.
   */
  private boolean parseImportType() {
    PsiBuilder.Marker single = builder.mark();
    PsiBuilder.Marker reference = builder.mark();
    builder.advanceLexer();
    builder.advanceLexer();
    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      builder.advanceLexer();
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.string.literal"));
    }
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
    reference.done(ES6ElementTypes.IMPORT_CALL);
    if (builder.getTokenType() == JSTokenTypes.DOT && isIdentifierName(builder.lookAhead(1))) {
      reference = reference.precede();
      builder.advanceLexer();
      builder.advanceLexer();
      parseQualifiedTypeNameTail(reference);
    }
    if (builder.getTokenType() == JSTokenTypes.LT && !hasLineTerminatorBefore(builder)) tryParseTypeArgumentList(true, false, true);
    single.done(getSingleTypeElementType());
    return true;
  }

  /**
   * What "typeof" queries: a qualified name.
   */
  protected boolean parseTypeOfInnerExpression() {
    return parseQualifiedTypeName();
  }

  /**
   * Whether a template literal may stand as a type.
   */
  protected boolean allowSingleTemplateLiteralInType() {
    return true;
  }

  /**
   * "`prefix${T}suffix`": a template whose holes are types.
   */
  private boolean parseTemplateLiteralType() {
    PsiBuilder.Marker template = builder.mark();
    builder.advanceLexer();
    while (true) {
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.BACKQUOTE) {
        builder.advanceLexer();
        break;
      }
      if (type == null) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.missing.backquote"));
        break;
      }
      if (type == JSTokenTypes.DOLLAR) {
        builder.advanceLexer();
        checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace");
        if (!parseType()) builder.error(getTypeNameExpectedMessage());
        checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
      }
      else {
        builder.advanceLexer();
      }
    }
    template.done(TypeScriptStubElementTypes.TEMPLATE_LITERAL_TYPE);
    return true;
  }

  /**
   * "{ member; member, ... }", or a mapped type "{ readonly [K in T as N]?: V }".
   */
  public boolean parseObjectType() {
    return parseObjectType(JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
  }

  /**
   * An object type from its opening brace to the given closing token (reporting errorKey when it is missing).
   */
  protected boolean parseObjectType(@NotNull IElementType closingToken, @NotNull String errorKey) {
    PsiBuilder.Marker objectType = builder.mark();
    builder.advanceLexer();
    if (closingToken == JSTokenTypes.RBRACE && isMappedTypeStart()) {
      parseMappedTypeBody();
      objectType.done(TypeScriptStubElementTypes.MAPPED_TYPE);
      return true;
    }
    while (builder.getTokenType() != closingToken) {
      if (builder.eof()) break;
      if (!parseTypeMember()) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.property.name"));
        builder.advanceLexer();
      }
    }
    checkMatches(builder, closingToken, errorKey);
    objectType.done(TypeScriptStubElementTypes.OBJECT_TYPE);
    return true;
  }

  /**
   * One member of an object type with the "," or ";" after it.
   */
  public boolean parseTypeMember() {
    return parseTypeMember(builder.mark());
  }

  /**
   * As parseTypeMember, into a marker the caller opened (before the modifiers it read).
   */
  protected boolean parseTypeMember(PsiBuilder.Marker member) {
    if (!parseObjectMemberTypeNoMarker(member)) return false;
    forceCheckForSemicolonOrComma();
    return true;
  }

  /**
   * The separator after an object type member: "," or ";", which may be left out before a line break or the end.
   */
  protected void forceCheckForSemicolonOrComma() {
    IElementType separator = builder.getTokenType();
    if (separator == JSTokenTypes.COMMA || separator == JSTokenTypes.SEMICOLON) {
      builder.advanceLexer();
    }
    else if (separator != JSTokenTypes.OR_RBRACE && !hasLineTerminatorBefore(builder)) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.comma.or.semicolon"));
    }
  }

  private boolean isMappedTypeStart() {
    int at = 0;
    IElementType type = builder.lookAhead(at);
    if (type == JSTokenTypes.PLUS || type == JSTokenTypes.MINUS) type = builder.lookAhead(++at);
    if (type == JSTokenTypes.READONLY_KEYWORD) type = builder.lookAhead(++at);
    return type == JSTokenTypes.LBRACKET && isIdentifierName(builder.lookAhead(at + 1)) &&
           builder.lookAhead(at + 2) == JSTokenTypes.IN_KEYWORD;
  }

  private void parseMappedTypeBody() {
    if (builder.getTokenType() == JSTokenTypes.PLUS || builder.getTokenType() == JSTokenTypes.MINUS) builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.READONLY_KEYWORD) builder.advanceLexer();
    builder.advanceLexer();
    PsiBuilder.Marker parameter = builder.mark();
    builder.advanceLexer();
    builder.advanceLexer();
    if (!parseType()) builder.error(getTypeNameExpectedMessage());
    parameter.done(TypeScriptStubElementTypes.MAPPED_TYPE_PARAMETER);
    if (builder.getTokenType() == JSTokenTypes.AS_KEYWORD) {
      builder.advanceLexer();
      if (!parseType()) builder.error(getTypeNameExpectedMessage());
    }
    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
    if (builder.getTokenType() == JSTokenTypes.PLUS || builder.getTokenType() == JSTokenTypes.MINUS) builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.QUEST) builder.advanceLexer();
    tryParseType();
    if (builder.getTokenType() == JSTokenTypes.SEMICOLON || builder.getTokenType() == JSTokenTypes.COMMA) builder.advanceLexer();
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
  }

  /**
   * One member of an object type or interface body: a call or construct signature, an index signature, a
   * method signature or a property signature.
   */
  protected boolean tryParseObjectMemberType() {
    return parseObjectMemberTypeNoMarker(builder.mark());
  }

  private boolean parseObjectMemberTypeNoMarker(PsiBuilder.Marker member) {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.NEW_KEYWORD && (builder.lookAhead(1) == JSTokenTypes.LPAR || builder.lookAhead(1) == JSTokenTypes.LT)) {
      builder.advanceLexer();
      type = builder.getTokenType();
    }
    if (type == JSTokenTypes.LPAR || type == JSTokenTypes.LT) {
      parseSignatureRest();
      member.done(JSStubElementTypes.CALL_SIGNATURE);
      return true;
    }
    if (isIndexSignatureProperty()) {
      return parseIndexSignatureNoMarker(member, false);
    }
    while ((type == JSTokenTypes.READONLY_KEYWORD || type == JSTokenTypes.GET_KEYWORD || type == JSTokenTypes.SET_KEYWORD) &&
           isPropertyNameStart(builder.lookAhead(1))) {
      builder.advanceLexer();
      type = builder.getTokenType();
    }
    if (!parseTypeMemberPropertyName()) {
      member.drop();
      return false;
    }
    if (builder.getTokenType() == JSTokenTypes.QUEST) builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.LPAR || builder.getTokenType() == JSTokenTypes.LT) {
      parseSignatureRest();
      member.done(getFunctionSignatureElementType());
    }
    else {
      tryParseType();
      member.done(TypeScriptStubElementTypes.PROPERTY_SIGNATURE);
    }
    return true;
  }

  /**
   * "[name: K]" starts an index signature.
   */
  public boolean isIndexSignatureProperty() {
    return builder.getTokenType() == JSTokenTypes.LBRACKET && isIdentifierName(builder.lookAhead(1)) &&
           builder.lookAhead(2) == JSTokenTypes.COLON;
  }

  public boolean parseIndexSignatureNoMarker(PsiBuilder.Marker startMarker, boolean statementEndRequired) {
    return parseIndexSignatureNoMarker(startMarker, builder, (ES6Parser)myJavaScriptParser, statementEndRequired, true);
  }

  /**
   * "[key: K]?: V" into the given marker, which is closed as an index signature. Where parameterNameRequired is
   * false the key may be a type alone ("[K]: V"); with statementEndRequired a ";" or a line break must follow.
   */
  public static boolean parseIndexSignatureNoMarker(PsiBuilder.Marker startMarker, PsiBuilder builder, ES6Parser<?, ?, ?, ?> parser,
                                                    boolean statementEndRequired, boolean parameterNameRequired) {
    builder.advanceLexer();
    PsiBuilder.Marker key = builder.mark();
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(builder.getTokenType()) && builder.lookAhead(1) == JSTokenTypes.COLON) {
      builder.advanceLexer();
      parser.getTypeParser().tryParseType();
    }
    else if (parameterNameRequired) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
    }
    else if (!parser.getTypeParser().parseType()) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.typename"));
    }
    key.done(TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER);
    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
    if (builder.getTokenType() == JSTokenTypes.QUEST) builder.advanceLexer();
    parser.getTypeParser().tryParseType();
    if (statementEndRequired) parser.getStatementParser().forceCheckForSemicolon();
    startMarker.done(TypeScriptStubElementTypes.INDEX_SIGNATURE);
    return true;
  }

  @NotNull
  protected IElementType getFunctionSignatureElementType() {
    return JSStubElementTypes.FUNCTION_SIGNATURE;
  }

  private static boolean isPropertyNameStart(IElementType type) {
    return JSKeywordSets.PROPERTY_NAMES.contains(type) || JSTokenTypes.STRING_LITERALS.contains(type) || type == JSTokenTypes.LBRACKET;
  }

  /** "&lt;T&gt;(parameters): ReturnType" of a signature. */
  private void parseSignatureRest() {
    parseFunctionParameterList();
    tryParseFunctionReturnType();
  }

  /**
   * A name, a string or number literal, or "[computed]".
   */
  protected boolean parseTypeMemberPropertyName() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.LBRACKET) {
      myJavaScriptParser.getExpressionParser().parsePropertyName();
      return true;
    }
    if (!isPropertyNameStart(type)) return false;
    builder.advanceLexer();
    return true;
  }

  /**
   * "[A, b?: B, ...C[]]".
   */
  protected boolean parseTupleType() {
    PsiBuilder.Marker tuple = builder.mark();
    builder.advanceLexer();
    while (builder.getTokenType() != JSTokenTypes.RBRACKET && !builder.eof()) {
      PsiBuilder.Marker member = builder.mark();
      if (builder.getTokenType() == JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer();
      if (isIdentifierName(builder.getTokenType()) &&
          (builder.lookAhead(1) == JSTokenTypes.COLON ||
           builder.lookAhead(1) == JSTokenTypes.QUEST && builder.lookAhead(2) == JSTokenTypes.COLON)) {
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.QUEST) builder.advanceLexer();
        builder.advanceLexer();
      }
      if (!parseType()) {
        builder.error(getTypeNameExpectedMessage());
        member.drop();
        break;
      }
      if (builder.getTokenType() == JSTokenTypes.QUEST) builder.advanceLexer();
      member.done(TypeScriptStubElementTypes.TUPLE_MEMBER);
      if (builder.getTokenType() != JSTokenTypes.COMMA) break;
      builder.advanceLexer();
    }
    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket");
    tuple.done(TypeScriptStubElementTypes.TUPLE_TYPE);
    return true;
  }

  /**
   * "&lt;T extends C = D, ...&gt;"; returns false when the list is malformed, true when it parsed or there is none.
   */
  @Override
  public boolean tryParseTypeParameterList() {
    if (builder.getTokenType() != JSTokenTypes.LT) return true;
    PsiBuilder.Marker list = builder.mark();
    builder.advanceLexer();
    boolean result = true;
    while (builder.getTokenType() != JSTokenTypes.GT) {
      if (!parseTypeParameter()) {
        result = false;
        break;
      }
      if (builder.getTokenType() != JSTokenTypes.COMMA) break;
      builder.advanceLexer();
    }
    result &= checkMatches(builder, JSTokenTypes.GT, "javascript.parser.message.expected.gt");
    list.done(TypeScriptStubElementTypes.TYPE_PARAMETER_LIST);
    return result;
  }

  /**
   * "[in|out|const] T [extends C] [= D]"; returns false, with an error, when no name comes.
   */
  public boolean parseTypeParameter() {
    PsiBuilder.Marker parameter = builder.mark();
    while (TYPE_PARAMETER_MODIFIERS.contains(builder.getTokenType()) && isIdentifierName(builder.lookAhead(1))) {
      builder.advanceLexer();
    }
    if (!isIdentifierName(builder.getTokenType())) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
      parameter.drop();
      return false;
    }
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD) parseTypeParameterConstraint();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      PsiBuilder.Marker defaultType = builder.mark();
      builder.advanceLexer();
      if (!parseType()) builder.error(getTypeNameExpectedMessage());
      defaultType.done(TypeScriptStubElementTypes.TYPE_PARAMETER_DEFAULT);
    }
    parameter.done(TypeScriptStubElementTypes.TYPE_PARAMETER);
    return true;
  }

  /**
   * "= Type" of a type alias, after its name and type parameters; returns whether it parsed.
   */
  public boolean parseTypeAliasType() {
    if (!checkMatches(builder, JSTokenTypes.EQ, "javascript.parser.message.expected.eq")) return false;
    if (!parseType()) {
      builder.error(getTypeNameExpectedMessage());
      return false;
    }
    return true;
  }

  private void parseTypeParameterConstraint() {
    PsiBuilder.Marker constraint = builder.mark();
    builder.advanceLexer();
    if (!parseType()) builder.error(getTypeNameExpectedMessage());
    constraint.done(TypeScriptStubElementTypes.TYPE_PARAMETER_CONSTRAINT);
  }

  /**
   * "&lt;A, B&gt;". When errors are not to be reported, a list that does not parse is rolled back and false
   * returned.
   */
  @Override
  public boolean tryParseTypeArgumentList(boolean acceptUnions, boolean inTypeDeclaration, boolean throwErrors) {
    if (builder.getTokenType() != JSTokenTypes.LT) return false;
    PsiBuilder.Marker list = builder.mark();
    builder.advanceLexer();
    while (builder.getTokenType() != JSTokenTypes.GT) {
      if (!parseType()) {
        if (!throwErrors) {
          list.rollbackTo();
          return false;
        }
        builder.error(getTypeNameExpectedMessage());
        break;
      }
      if (builder.getTokenType() != JSTokenTypes.COMMA) break;
      builder.advanceLexer();
      if (builder.getTokenType() == JSTokenTypes.GT && !allowTypeArgumentsTrailingComma()) {
        if (!throwErrors) {
          list.rollbackTo();
          return false;
        }
        builder.error(getTypeNameExpectedMessage());
      }
    }
    if (builder.getTokenType() == JSTokenTypes.GT) {
      builder.advanceLexer();
    }
    else if (!throwErrors) {
      list.rollbackTo();
      return false;
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.gt"));
    }
    list.done(TypeScriptStubElementTypes.TYPE_ARGUMENT_LIST);
    return true;
  }

  /**
   * Whether "," may end a type argument list.
   */
  protected boolean allowTypeArgumentsTrailingComma() {
    return false;
  }

  @NotNull
  protected String getTypeNameExpectedMessage() {
    return JavaScriptBundle.message("javascript.parser.message.expected.typename");
  }

  /**
   * "f&lt;T&gt;(x)" or "a&lt;T&gt;.b" in an expression: the list is kept when what follows it cannot continue a
   * comparison; otherwise it is rolled back and "&lt;" stays an operator.
   */
  @Override
  public boolean parseOptionalTypeArgumentListInExpression() {
    if (builder.getTokenType() != JSTokenTypes.LT) return false;
    PsiBuilder.Marker start = builder.mark();
    if (tryParseTypeArgumentList(true, false, false) &&
        (builder.eof() || AFTER_TYPE_ARGUMENTS_IN_EXPRESSION.contains(builder.getTokenType()) || hasLineTerminatorBefore(builder))) {
      start.drop();
      return true;
    }
    start.rollbackTo();
    return false;
  }
}
