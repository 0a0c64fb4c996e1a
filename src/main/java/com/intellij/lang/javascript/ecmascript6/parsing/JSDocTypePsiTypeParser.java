/*
 * Extends the TypeScript type parser so it accepts JSDoc type syntax. It adds qualifier separators
 * '#', '-', ':' and '~', and lets '||', '/' and some commas separate union members. It also
 * handles module: paths, names that start with '#', '.' or '~', typeof, a trailing '!', bracketed
 * member names and '=' or '?' after object members. A comma works as a union separator only
 * outside nested lists: disableCommaInUnion sets a builder user-data flag while function types,
 * parameter lists, tuples, object types and type argument lists are parsed, then restores the old
 * value. The nodes it builds use JSDoc element types for single types, tuples, property signatures
 * and decorated types.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocTypePsiTypeParser extends TypeScriptPsiTypeParser<ES6Parser> {
  /**
   * Builder user-data flag: while it is TRUE, a comma is never read as a union separator, so it
   * can separate list items instead.
   */
  @NotNull
  private static final Key<Boolean> SKIP_COMMA_IN_UNION = Key.create("reject.comma.in.union");
  /**
   * Tokens accepted between parts of a qualified name besides '.', as in a#b or a~b;
   * isValidModulePartName also accepts them as module path parts.
   */
  public static final TokenSet POSSIBLE_SEPARATORS = TokenSet.create(JSTokenTypes.SHARP, JSTokenTypes.MINUS,
                                                                     JSTokenTypes.COLON, JSTokenTypes.TILDE);

  JSDocTypePsiTypeParser(@NotNull ES6Parser parser) {
    super(parser);
  }

  @Override
  protected boolean parseAfterDotInQualifiedTypeNameRest(boolean allowReserved,
                                                         @NotNull Ref<PsiBuilder.Marker> typeMarkerRef,
                                                         IElementType separator) {
    // Skips any run of extra dots, so a..b continues like a.b.
    IElementType token = builder.getTokenType();
    while (token == JSTokenTypes.DOT) {
      builder.advanceLexer();
      token = builder.getTokenType();
    }
    return super.parseAfterDotInQualifiedTypeNameRest(allowReserved, typeMarkerRef, separator);
  }

  @Override
  protected boolean isAcceptableQualifierSeparator() {
    return super.isAcceptableQualifierSeparator() || isPossibleQualifierSeparator();
  }

  private boolean isPossibleQualifierSeparator() {
    IElementType token = builder.getTokenType();
    return POSSIBLE_SEPARATORS.contains(token);
  }

  @Override
  protected boolean isValidSeparator(boolean allowUnions) {
    if (super.isValidSeparator(allowUnions)) return true;

    IElementType token = builder.getTokenType();
    // In a union, '||' and '/' also separate members, as in {string||number} or {string/number}; a
    // comma counts only when isAllowedCommaInUnionType agrees.
    return allowUnions
           &&
             (token == JSTokenTypes.OROR
              || token == JSTokenTypes.DIV
              || isAllowedCommaInUnionType(token));
  }

  @Override
  protected boolean canAdvanceSeparator(boolean allowUnions) {
    if (super.canAdvanceSeparator(allowUnions)) return true;

    IElementType token = builder.getTokenType();
    // Accepts the same tokens as isValidSeparator, but also remaps the token to '|', so the
    // inherited union parsing sees an ordinary union separator.
    if (allowUnions
        && (token == JSTokenTypes.OROR
            || token == JSTokenTypes.DIV
            || isAllowedCommaInUnionType(token))) {
      builder.remapCurrentToken(JSTokenTypes.OR);
      return true;
    }
    return false;
  }

  private boolean isAllowedCommaInUnionType(IElementType token) {
    // A comma separates union members only when the flag is off and the next token's text is not
    // "optional". The lexer is advanced under a temporary marker and then rolled back, so this
    // lookahead consumes no tokens.
    if (token != JSTokenTypes.COMMA || Boolean.TRUE.equals(builder.getUserData(SKIP_COMMA_IN_UNION))) return false;

    PsiBuilder.Marker temp = builder.mark();
    builder.advanceLexer();
    boolean isOptional = "optional".equals(builder.getTokenText());
    temp.rollbackTo();

    return !isOptional;
  }

  @Override
  protected boolean tryParseObjectMemberType() {
    final boolean result = super.tryParseObjectMemberType();
    if (result) {
      // Support extension to default syntax like &{... foo=:type; ...}
      IElementType token = builder.getTokenType();
      // Runs only after the inherited member parse succeeds: '=' is remapped to '?' and consumed,
      // so the member ends up looking like the optional form.
      if (token == JSTokenTypes.EQ) {
        builder.remapCurrentToken(JSTokenTypes.QUEST);
        builder.advanceLexer();
      }
      else if (token == JSTokenTypes.QUEST) {
        // foo? : type
        builder.advanceLexer();
      }
    }
    return result;
  }

  @Override
  protected void parseTypeMemberPropertyName() {
    // [name] used as a property name
    if (builder.getTokenType() == JSTokenTypes.LBRACKET
        && isIdentifierToken(builder.lookAhead(1))
        && builder.lookAhead(2) == JSTokenTypes.RBRACKET) {
      // Consumes '[', the identifier and ']' directly as the name, without building a
      // computed-property node.
      builder.advanceLexer();
      builder.advanceLexer();
      builder.advanceLexer();
    }
    else {
      super.parseTypeMemberPropertyName();
    }
  }

  @Override
  protected boolean parseDistinctTypeNoSuffix(boolean allowFunctionType) {
    IElementType tokenType = builder.getTokenType();
    // module: followed by path parts, as in module:foo/bar.baz, becomes a single type node. The
    // loop stops at the first token that isValidModulePartName rejects.
    if (tokenType == JSTokenTypes.MODULE_KEYWORD && builder.lookAhead(1) == JSTokenTypes.COLON) {
      final PsiBuilder.Marker m = builder.mark();
      builder.advanceLexer(); // module
      builder.advanceLexer(); // :

      while (isValidModulePartName()) {
        builder.advanceLexer();
      }

      m.done(getSingleTypeElementType());
      return true;
    }
    else if ((tokenType == JSTokenTypes.SHARP ||
              tokenType == JSTokenTypes.DOT ||
              tokenType == JSTokenTypes.TILDE) &&
             isIdentifierToken(builder.lookAhead(1))) {
      // A leading '#', '.' or '~' before an identifier, as in #member or ~inner, is consumed, and
      // what follows is parsed as a qualified name inside one single-type node.
      final PsiBuilder.Marker m = builder.mark();
      builder.advanceLexer();

      parseQualifiedTypeName();

      m.done(getSingleTypeElementType());
      return true;
    }
    else if (tokenType == JSTokenTypes.THIS_KEYWORD) {
      // 'this' is remapped to an identifier and then falls through to the base parser, so it
      // parses like an ordinary type name.
      builder.remapCurrentToken(JSTokenTypes.IDENTIFIER);
    }
    else if (tokenType == JSTokenTypes.TYPEOF_KEYWORD) {
      // A bare 'typeof' at the end of a type becomes a single type on its own. A 'typeof' followed
      // by an identifier wraps the qualified name after it. Any other case falls through to the
      // base parser.
      final IElementType nextToken = builder.lookAhead(1);
      if (isEndOfType(nextToken)) {
        final PsiBuilder.Marker m = builder.mark();
        builder.advanceLexer();
        m.done(getSingleTypeElementType());
        return true;
      }
      else if (isIdentifierToken(nextToken)) {
        final PsiBuilder.Marker m = builder.mark();
        builder.advanceLexer();

        parseQualifiedTypeName();

        m.done(getSingleTypeElementType());
        return true;
      }
    }

    return super.parseDistinctTypeNoSuffix(allowFunctionType);
  }

  @Override
  protected boolean parseAfterDotInQualifiedTypeNameRest(boolean allowReserved,
                                                         IElementType tokenType,
                                                         @NotNull IElementType separator) {
    // a string literal after the separator ends the qualified name
    if (tokenType == JSTokenTypes.STRING_LITERAL) {
      builder.advanceLexer();
      return false;
    } else if ((separator == JSTokenTypes.SHARP || separator == JSTokenTypes.DOT) && isEndOfType(builder.getTokenType())) {
      return true;
    } else {
      return super.parseAfterDotInQualifiedTypeNameRest(allowReserved, tokenType, separator);
    }
  }


  private boolean isValidModulePartName() {
    IElementType token = builder.getTokenType();
    // Module path parts: identifiers, '/', '.', string literals and the extra qualifier
    // separators.
    return isIdentifierToken(token) ||
           token == JSTokenTypes.DIV ||
           token == JSTokenTypes.DOT ||
           token == JSTokenTypes.STRING_LITERAL ||
           isPossibleQualifierSeparator();
  }

  @Override
  @NotNull
  protected IElementType getTupleTypeElementType() {
    return TypeScriptStubElementTypes.JSDOC_TUPLE_TYPE;
  }

  @Override
  protected boolean parseSuffixType(PsiBuilder.@NotNull Marker typeMarker, PsiBuilder.@Nullable Marker attributeListMarker) {
    // A trailing '!' is checked only when there is no attribute list. The marker, possibly
    // replaced, then goes to the base suffix parsing.
    if (attributeListMarker == null) {
      typeMarker = parseJSDocDecoratedTypeFromSuffix(typeMarker);
    }
    return super.parseSuffixType(typeMarker, attributeListMarker);
  }

  /**
   * Wraps a type followed by a trailing {@code !} into a JSDoc decorated type.
   */
  @NotNull
  private PsiBuilder.Marker parseJSDocDecoratedTypeFromSuffix(@NotNull PsiBuilder.Marker typeMarker) {
    final IElementType exclToken = builder.getTokenType();
    // Only a '!' placed directly before the end of the type, as in {Foo!}, counts as a decorator;
    // otherwise the marker is returned unchanged.
    if (exclToken == JSTokenTypes.EXCL) {
      final IElementType nextToken = builder.lookAhead(1);
      if (isEndOfType(nextToken)) {
        builder.advanceLexer();

        // without wrapping marker this decorator will be just lost
        typeMarker.done(TypeScriptStubElementTypes.JSDOC_DECORATED_TYPE);
        // The new marker that precede returns opens before the finished decorated node, so
        // suffixes parsed later wrap it.
        return typeMarker.precede();
      }
    }
    return typeMarker;
  }

  private static boolean isEndOfType(IElementType nextToken) {
    // End of input (null), ')', '}', ';' and '|' each end a type.
    return nextToken == null || nextToken == JSTokenTypes.RPAR || nextToken == JSTokenTypes.RBRACE || nextToken == JSTokenTypes.SEMICOLON ||
           nextToken == JSTokenTypes.OR;
  }

  @Override
  protected boolean parseJSDocFunctionType() {
    // This method and the four overrides below run with the comma flag set, so a comma inside them
    // separates parameters, elements, members or type arguments instead of union members.
    return disableCommaInUnion(() -> super.parseJSDocFunctionType());
  }

  @Override
  protected boolean parseFunctionParameterList() {
    return disableCommaInUnion(() -> super.parseFunctionParameterList());
  }

  @Override
  protected boolean doParseTupleType() {
    return disableCommaInUnion(() -> super.doParseTupleType());
  }

  @Override
  public boolean parseObjectType() {
    return disableCommaInUnion(() -> super.parseObjectType());
  }

  @Override
  public boolean tryParseTypeArgumentList(boolean acceptUnions, boolean inTypeDeclaration, boolean throwErrors) {
    return disableCommaInUnion(() -> super.tryParseTypeArgumentList(acceptUnions, inTypeDeclaration, throwErrors));
  }

  private boolean disableCommaInUnion(@NotNull Callable<Boolean> run) {
    // The old value is saved and restored in finally, so a nested call cannot clear a flag set by
    // an outer one. Runtime exceptions from call are rethrown as they are; checked ones are
    // wrapped in RuntimeException.
    final Boolean old = builder.getUserData(SKIP_COMMA_IN_UNION);
    builder.putUserData(SKIP_COMMA_IN_UNION, true);
    try {
      return run.call();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    finally {
      builder.putUserData(SKIP_COMMA_IN_UNION, old);
    }
  }

  @Override
  @NotNull
  protected IElementType getSingleTypeElementType() {
    return TypeScriptStubElementTypes.JSDOC_SINGLE_TYPE;
  }

  @Override
  protected boolean isDefinitelyFunctionToken(@Nullable IElementType elementTypeAfterIdentifier) {
    // A comma after an identifier marks a function only when it cannot be a union separator; while
    // the flag is set, as inside a parameter list, it always can.
    if (elementTypeAfterIdentifier == JSTokenTypes.COMMA) {
      return !isAllowedCommaInUnionType(elementTypeAfterIdentifier);
    }
    return super.isDefinitelyFunctionToken(elementTypeAfterIdentifier);
  }

  @Override
  @NotNull
  protected IElementType getPropertySignatureElementType() {
    return TypeScriptStubElementTypes.JSDOC_PROPERTY_SIGNATURE;
  }
}
