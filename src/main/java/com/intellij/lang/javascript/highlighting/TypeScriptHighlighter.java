/*
 * Supplies TypeScript syntax highlighting on top of the JavaScript highlighter by declaring
 * TS-prefixed text attribute keys, each of which falls back to a JavaScript or platform key, so a
 * color scheme that sets nothing for TypeScript still shows JavaScript colors. A static
 * initializer fills two shared maps once, when the class loads: one from lexer token types to TS
 * keys, and one from JavaScript keys to their TS counterparts. getTokenHighlights reads the first
 * map and passes any token type not in it to JSHighlighter, while getMappedKey translates keys
 * through the second map. XmlTokenHighlighter exposes a copy of the token map for embedded use.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.ide.highlighter.EmbeddedTokenHighlighter;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSDocElementType;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.TypeScriptLanguageDialect;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.MultiMap;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class TypeScriptHighlighter extends JSHighlighter {
  /**
   * Uses the TypeScript dialect's option holder, so callers only choose whether keyword highlights
   * are skipped.
   */
  public TypeScriptHighlighter(boolean skipKeywordHighlights) {
    this(TypeScriptLanguageDialect.DIALECT_OPTION_HOLDER, skipKeywordHighlights);
  }

  /**
   * The holder and flag go straight to JSHighlighter, which lets other dialects reuse these TS
   * keys with their own options.
   */
  public TypeScriptHighlighter(@NotNull DialectOptionHolder holder, boolean skipKeywordHighlights) {
    super(holder, skipKeywordHighlights);
  }

  // TS Keys
  public static final TextAttributesKey TS_KEYWORD = createTextAttributesKey("TS.KEYWORD", JS_KEYWORD);
  /**
   * The second argument is the fallback key, so if a scheme leaves "TS.STRING" unset the editor
   * shows JS_STRING's attributes instead.
   */
  public static final TextAttributesKey TS_STRING = createTextAttributesKey("TS.STRING", JS_STRING);
  public static final TextAttributesKey TS_NUMBER = createTextAttributesKey("TS.NUMBER", JS_NUMBER);
  public static final TextAttributesKey TS_REGEXP = createTextAttributesKey("TS.REGEXP", JS_REGEXP);
  public static final TextAttributesKey TS_LINE_COMMENT = createTextAttributesKey("TS.LINE_COMMENT", JS_LINE_COMMENT);
  public static final TextAttributesKey TS_BLOCK_COMMENT = createTextAttributesKey("TS.BLOCK_COMMENT", JS_BLOCK_COMMENT);
  public static final TextAttributesKey TS_DOC_COMMENT = createTextAttributesKey("TS.DOC_COMMENT", JS_DOC_COMMENT);

  public static final TextAttributesKey TS_OPERATION_SIGN = createTextAttributesKey("TS.OPERATION_SIGN", JS_OPERATION_SIGN);
  public static final TextAttributesKey TS_PARENTHS = createTextAttributesKey("TS.PARENTHS", JS_PARENTHS);
  public static final TextAttributesKey TS_BRACKETS = createTextAttributesKey("TS.BRACKETS", JS_BRACKETS);
  public static final TextAttributesKey TS_BRACES = createTextAttributesKey("TS.BRACES", JS_BRACES);
  public static final TextAttributesKey TS_COMMA = createTextAttributesKey("TS.COMMA", JS_COMMA);
  public static final TextAttributesKey TS_DOT = createTextAttributesKey("TS.DOT", JS_DOT);
  public static final TextAttributesKey TS_SEMICOLON = createTextAttributesKey("TS.SEMICOLON", JS_SEMICOLON);
  public static final TextAttributesKey TS_BAD_CHARACTER = createTextAttributesKey("TS.BADCHARACTER", JS_BAD_CHARACTER);
  public static final TextAttributesKey TS_DOC_TAG = createTextAttributesKey("TS.DOC_TAG", JS_DOC_TAG);
  public static final TextAttributesKey TS_DOC_TAG_NAMEPATH = createTextAttributesKey("TS.DOC_TAG_NAMEPATH", JS_DOC_TAG_NAMEPATH);
  /**
   * The fallback chain runs TS_DOC_TYPE, then TS_DOC_TAG_NAMEPATH, then JS_DOC_TAG_NAMEPATH, and
   * it depends on declaration order, because a fallback field declared below this one would still
   * be null when this initializer runs.
   */
  public static final TextAttributesKey TS_DOC_TYPE = createTextAttributesKey("TS.DOC_TYPE", TS_DOC_TAG_NAMEPATH);

  public static final TextAttributesKey TS_VALID_STRING_ESCAPE = createTextAttributesKey("TS.VALID_STRING_ESCAPE", JS_VALID_STRING_ESCAPE);
  public static final TextAttributesKey TS_INVALID_STRING_ESCAPE = createTextAttributesKey("TS.INVALID_STRING_ESCAPE", JS_INVALID_STRING_ESCAPE);

  public static final TextAttributesKey TS_LOCAL_VARIABLE = createTextAttributesKey("TS.LOCAL_VARIABLE", JS_LOCAL_VARIABLE);
  public static final TextAttributesKey TS_PARAMETER = createTextAttributesKey("TS.PARAMETER", JS_PARAMETER);
  /**
   * Type parameters, enum members, enums and module names take their keys from
   * TypeScriptHighlightDescriptor entries instead of creating them here.
   */
  public static final TextAttributesKey TS_TYPE_PARAMETER = TypeScriptHighlightDescriptor.TYPE_PARAMETER.getOrCreateTextAttributesKey();
  public static final TextAttributesKey TS_INSTANCE_MEMBER_VARIABLE = createTextAttributesKey("TS.INSTANCE_MEMBER_VARIABLE", JS_INSTANCE_MEMBER_VARIABLE);
  public static final TextAttributesKey TS_STATIC_MEMBER_VARIABLE = createTextAttributesKey("TS.STATIC_MEMBER_VARIABLE", JS_STATIC_MEMBER_VARIABLE);
  public static final TextAttributesKey TS_ENUM_MEMBER =
    TypeScriptHighlightDescriptor.ENUM_MEMBER.getOrCreateTextAttributesKey();
  public static final TextAttributesKey TS_GLOBAL_VARIABLE = createTextAttributesKey("TS.GLOBAL_VARIABLE", JS_GLOBAL_VARIABLE);
  public static final TextAttributesKey TS_GLOBAL_FUNCTION = createTextAttributesKey("TS.GLOBAL_FUNCTION", JS_GLOBAL_FUNCTION);
  public static final TextAttributesKey TS_LOCAL_FUNCTION = createTextAttributesKey("TS.LOCAL_FUNCTION", JS_LOCAL_FUNCTION);
  public static final TextAttributesKey TS_DECORATOR = createTextAttributesKey("TS.DECORATOR", ES6_DECORATOR);

  public static final TextAttributesKey TS_STATIC_MEMBER_FUNCTION = createTextAttributesKey("TS.STATIC_MEMBER_FUNCTION", JS_STATIC_MEMBER_FUNCTION);
  public static final TextAttributesKey TS_INSTANCE_MEMBER_FUNCTION = createTextAttributesKey("TS.INSTANCE_MEMBER_FUNCTION", JS_INSTANCE_MEMBER_FUNCTION);
  public static final TextAttributesKey TS_CLASS = createTextAttributesKey("TS.CLASS", JS_CLASS);
  /**
   * Interfaces fall back to the platform's interface-name color, not to a JavaScript key, and
   * TS_TYPE_ALIAS below falls back in turn to this key.
   */
  public static final TextAttributesKey TS_INTERFACE = createTextAttributesKey("TS.INTERFACE", DefaultLanguageHighlighterColors.INTERFACE_NAME);
  public static final TextAttributesKey TS_ENUM = TypeScriptHighlightDescriptor.ENUM.getOrCreateTextAttributesKey();
  public static final TextAttributesKey TS_TYPE_ALIAS = createTextAttributesKey("TS.TYPE.ALIAS", TS_INTERFACE);
  /**
   * Primitive type names fall back to the TypeScript keyword color, so they look like keywords
   * unless a scheme sets them.
   */
  public static final TextAttributesKey TS_PRIMITIVE_TYPES = createTextAttributesKey("TS.PRIMITIVE.TYPES", TS_KEYWORD);
  public static final TextAttributesKey TS_MODULE_NAME = TypeScriptHighlightDescriptor.MODULE_NAME.getOrCreateTextAttributesKey();

  /**
   * The superclass field has to be qualified here, because an unqualified FUNCTION_ARROW inside
   * its own initializer would refer to this field, which is not yet set.
   */
  public static final TextAttributesKey FUNCTION_ARROW = createTextAttributesKey("TS.FUNCTION_ARROW", JSHighlighter.FUNCTION_ARROW);
  public static final TextAttributesKey TS_EXPORTED_VARIABLE = createTextAttributesKey("TS.EXPORTED_VARIABLE", TS_GLOBAL_VARIABLE);
  public static final TextAttributesKey TS_EXPORTED_FUNCTION = createTextAttributesKey("TS.EXPORTED_FUNCTION", TS_GLOBAL_FUNCTION);
  public static final TextAttributesKey TS_EXPORTED_CLASS = createTextAttributesKey("TS.EXPORTED_CLASS", TS_CLASS);
  public static final TextAttributesKey TS_LABEL = createTextAttributesKey("TS.LABEL", JS_LABEL);

  public static final TextAttributesKey TS_INJECTED_LANGUAGE_FRAGMENT = EditorColors.createInjectedLanguageFragmentKey(JavaScriptSupportLoader.TYPESCRIPT);

  /**
   * Created without a fallback key, and neither map in this class refers to it.
   */
  public static final TextAttributesKey TS_TYPE_GUARD = createTextAttributesKey("TS.TYPE_GUARD");


  /**
   * Filled only by the static block below; getTokenHighlights and XmlTokenHighlighter only read it
   * afterwards.
   */
  private static final Map<IElementType, TextAttributesKey> tsKeys = new HashMap<>();

  /**
   * Filled once in the static block and read only by getMappedKey.
   */
  private static final Map<TextAttributesKey, TextAttributesKey> ourJsToTSKeyMap = new HashMap<>();

  static {
    // Operator-like tokens and TypeScript reserved words get the operation-sign and keyword keys
    // in bulk.
    fillMap(tsKeys, OPERATORS_LIKE, TS_OPERATION_SIGN);

    fillMap(tsKeys, JSKeywordSets.TYPESCRIPT_RESERVED_WORDS, TS_KEYWORD);

    tsKeys.put(StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN, TS_VALID_STRING_ESCAPE);
    // Both kinds of malformed escape, bad character and bad unicode, share one key.
    tsKeys.put(StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN, TS_INVALID_STRING_ESCAPE);
    tsKeys.put(StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN, TS_INVALID_STRING_ESCAPE);

    tsKeys.put(JSTokenTypes.NUMERIC_LITERAL, TS_NUMBER);
    // Every string form, including template parts and the backquote delimiters, gets the same
    // string key.
    tsKeys.put(JSTokenTypes.STRING_LITERAL, TS_STRING);
    tsKeys.put(JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL, TS_STRING);
    tsKeys.put(JSTokenTypes.STRING_TEMPLATE_PART, TS_STRING);
    tsKeys.put(JSTokenTypes.BACKQUOTE, TS_STRING);

    tsKeys.put(JSTokenTypes.REGEXP_LITERAL, TS_REGEXP);

    tsKeys.put(JSTokenTypes.LPAR, TS_PARENTHS);
    tsKeys.put(JSTokenTypes.RPAR, TS_PARENTHS);

    tsKeys.put(JSTokenTypes.LBRACE, TS_BRACES);
    tsKeys.put(JSTokenTypes.RBRACE, TS_BRACES);
    // Braces lexed as XML braces are colored like ordinary braces.
    tsKeys.put(JSTokenTypes.XML_LBRACE, TS_BRACES);
    tsKeys.put(JSTokenTypes.XML_RBRACE, TS_BRACES);

    tsKeys.put(JSTokenTypes.LBRACKET, TS_BRACKETS);
    tsKeys.put(JSTokenTypes.RBRACKET, TS_BRACKETS);

    tsKeys.put(JSTokenTypes.COMMA, TS_COMMA);
    tsKeys.put(JSTokenTypes.DOT, TS_DOT);
    tsKeys.put(JSTokenTypes.SEMICOLON, TS_SEMICOLON);

    tsKeys.put(JSTokenTypes.C_STYLE_COMMENT, TS_BLOCK_COMMENT);
    // XML-style comments are colored as block comments.
    tsKeys.put(JSTokenTypes.XML_STYLE_COMMENT, TS_BLOCK_COMMENT);
    tsKeys.put(JSTokenTypes.DOC_COMMENT, TS_DOC_COMMENT);
    tsKeys.put(JSTokenTypes.END_OF_LINE_COMMENT, TS_LINE_COMMENT);

    tsKeys.put(JSTokenTypes.BAD_CHARACTER, TS_BAD_CHARACTER);

    // The arrow token "=>" gets its own key rather than the operation-sign key.
    tsKeys.put(JSTokenTypes.EQGT, FUNCTION_ARROW);

    // Every registered element type that is a JSDocElementType is mapped to the doc-comment key,
    // so doc tokens not listed by name still show as doc comment text.
    IElementType[] javadoc = IElementType.enumerate(elementType -> elementType instanceof JSDocElementType);
    for (IElementType type : javadoc) {
      tsKeys.put(type, TS_DOC_COMMENT);
    }
    // The description gets the plain doc-comment key and tag types and namepaths get their own keys
    // here, overriding anything the loop above stored for them, because the later put replaces the
    // earlier one.
    tsKeys.put(JSDocTokenTypes.DOC_DESCRIPTION, TS_DOC_COMMENT);
    tsKeys.put(JSDocTokenTypes.DOC_TAG_TYPE, TS_DOC_TYPE);
    tsKeys.put(JSDocTokenTypes.DOC_TAG_NAMEPATH, TS_DOC_TAG_NAMEPATH);

    // JavaScript semantic keys are paired with their TypeScript versions here; any key not listed,
    // such as JS_STRING, is returned unchanged by getMappedKey.
    ourJsToTSKeyMap.put(JS_PARAMETER, TS_PARAMETER);
    ourJsToTSKeyMap.put(JS_INSTANCE_MEMBER_VARIABLE, TS_INSTANCE_MEMBER_VARIABLE);
    ourJsToTSKeyMap.put(JS_LOCAL_VARIABLE, TS_LOCAL_VARIABLE);
    ourJsToTSKeyMap.put(JS_GLOBAL_VARIABLE, TS_GLOBAL_VARIABLE);
    ourJsToTSKeyMap.put(JS_GLOBAL_FUNCTION, TS_GLOBAL_FUNCTION);
    ourJsToTSKeyMap.put(JS_LOCAL_FUNCTION, TS_LOCAL_FUNCTION);
    ourJsToTSKeyMap.put(ES6_DECORATOR, TS_DECORATOR);
    ourJsToTSKeyMap.put(JS_INSTANCE_MEMBER_FUNCTION, TS_INSTANCE_MEMBER_FUNCTION);
    ourJsToTSKeyMap.put(JS_STATIC_MEMBER_FUNCTION, TS_STATIC_MEMBER_FUNCTION);
    ourJsToTSKeyMap.put(JS_STATIC_MEMBER_VARIABLE, TS_STATIC_MEMBER_VARIABLE);
    ourJsToTSKeyMap.put(JS_CLASS, TS_CLASS);
    ourJsToTSKeyMap.put(JS_INTERFACE, TS_INTERFACE);
    ourJsToTSKeyMap.put(JS_TYPE_ALIAS, TS_TYPE_ALIAS);
    ourJsToTSKeyMap.put(JS_DOC_COMMENT, TS_DOC_COMMENT);
    ourJsToTSKeyMap.put(JS_EXPORTED_VARIABLE, TS_EXPORTED_VARIABLE);
    ourJsToTSKeyMap.put(JS_EXPORTED_FUNCTION, TS_EXPORTED_FUNCTION);
    ourJsToTSKeyMap.put(JS_EXPORTED_CLASS, TS_EXPORTED_CLASS);
    ourJsToTSKeyMap.put(JS_LABEL, TS_LABEL);
    ourJsToTSKeyMap.put(JS_KEYWORD, TS_KEYWORD);
  }

  /**
   * Each call builds a new MultiMap from tsKeys, holding one key per token type, so a caller that
   * changes the result does not change tsKeys.
   */
  public static final class XmlTokenHighlighter implements EmbeddedTokenHighlighter {
    @Override
    public @NotNull MultiMap<IElementType,TextAttributesKey> getEmbeddedTokenAttributes() {
      MultiMap<IElementType, TextAttributesKey> map = MultiMap.create();
      map.putAllValues(tsKeys);
      return map;
    }
  }

  /**
   * DOC_TAG_NAME is checked before the map lookup and returns two keys, the doc-comment base with
   * the tag key layered over it. Any other token is looked up in tsKeys, so NUMERIC_LITERAL gives
   * the single key TS_NUMBER, and a token type not in the map gets whatever JSHighlighter returns.
   */
  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(final IElementType tokenType) {
    if (tokenType == JSDocTokenTypes.DOC_TAG_NAME) return pack(TS_DOC_COMMENT, TS_DOC_TAG);
    final TextAttributesKey key = tsKeys.get(tokenType);
    return key == null ? super.getTokenHighlights(tokenType) : pack(key);
  }

  /**
   * The result is the union of the JavaScript keyword set and the TypeScript reserved words, so
   * TS-only words also count as keywords.
   */
  @Override
  public @NotNull TokenSet getKeywords() {
    return TokenSet.orSet(super.getKeywords(), JSKeywordSets.TYPESCRIPT_RESERVED_WORDS);
  }

  /**
   * Translates JavaScript keys to their TS versions, for example JS_CLASS to TS_CLASS. A key that
   * is not in the map comes back as it was, so the result is never null for a non-null argument.
   */
  @Override
  public @NotNull TextAttributesKey getMappedKey(@NotNull TextAttributesKey original) {
    return ourJsToTSKeyMap.getOrDefault(original, original);
  }
}
