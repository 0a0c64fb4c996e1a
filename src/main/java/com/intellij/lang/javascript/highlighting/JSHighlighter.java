/*
 * Maps each token of a JavaScript dialect to the text attribute keys the editor paints it with.
 * The editor lexes text with the lexer from getHighlightingLexer and asks getTokenHighlights about
 * each token type. That method checks two doc-tag tokens, then the dialect's keywords, and
 * otherwise reads a static table from token type to key, built once when the class loads. The
 * dialect options given at construction pick both the lexer and the keyword set, and a subclass
 * can swap the keyword colour through getMappedKey.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Highlighter for JavaScript dialects: the dialect's lexer in highlighting mode, each token painted with a JS.* key.
 */
public class JSHighlighter extends SyntaxHighlighterBase {
  /**
   * These keys are static and shared by every instance and every dialect, each taken from the
   * JavaScriptHighlightDescriptor constant of the same kind; the table below and
   * getTokenHighlights paint with them.
   */
  public static final TextAttributesKey JS_KEYWORD = JavaScriptHighlightDescriptor.KEYWORD.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_STRING = JavaScriptHighlightDescriptor.STRING.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_NUMBER = JavaScriptHighlightDescriptor.NUMBER.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_REGEXP = JavaScriptHighlightDescriptor.REGEXP.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_LINE_COMMENT = JavaScriptHighlightDescriptor.LINE_COMMENT.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_BLOCK_COMMENT = JavaScriptHighlightDescriptor.BLOCK_COMMENT.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_DOC_COMMENT = JavaScriptHighlightDescriptor.DOC_COMMENT.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_OPERATION_SIGN = JavaScriptHighlightDescriptor.OPERATION_SIGN.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_PARENTHS = JavaScriptHighlightDescriptor.PARENTHESES.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_BRACKETS = JavaScriptHighlightDescriptor.BRACKETS.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_BRACES = JavaScriptHighlightDescriptor.BRACES.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_COMMA = JavaScriptHighlightDescriptor.COMMA.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_DOT = JavaScriptHighlightDescriptor.DOT.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_SEMICOLON = JavaScriptHighlightDescriptor.SEMICOLON.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_BAD_CHARACTER = JavaScriptHighlightDescriptor.BAD_CHARACTER.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_DOC_TAG = JavaScriptHighlightDescriptor.DOC_TAG.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_DOC_TAG_NAMEPATH = JavaScriptHighlightDescriptor.DOC_TAG_NAMEPATH.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_VALID_STRING_ESCAPE = JavaScriptHighlightDescriptor.VALID_STRING_ESCAPE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_INVALID_STRING_ESCAPE = JavaScriptHighlightDescriptor.INVALID_STRING_ESCAPE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_LOCAL_VARIABLE = JavaScriptHighlightDescriptor.LOCAL_VARIABLE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_PARAMETER = JavaScriptHighlightDescriptor.PARAMETER.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_INSTANCE_MEMBER_VARIABLE = JavaScriptHighlightDescriptor.INSTANCE_MEMBER_VARIABLE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_STATIC_MEMBER_VARIABLE = JavaScriptHighlightDescriptor.STATIC_MEMBER_VARIABLE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_GLOBAL_VARIABLE = JavaScriptHighlightDescriptor.GLOBAL_VARIABLE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_GLOBAL_FUNCTION = JavaScriptHighlightDescriptor.GLOBAL_FUNCTION.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_LOCAL_FUNCTION = JavaScriptHighlightDescriptor.LOCAL_FUNCTION.getOrCreateTextAttributesKey();
  public static final TextAttributesKey ES6_DECORATOR = JavaScriptHighlightDescriptor.DECORATOR.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_STATIC_MEMBER_FUNCTION = JavaScriptHighlightDescriptor.STATIC_MEMBER_FUNCTION.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_INSTANCE_MEMBER_FUNCTION = JavaScriptHighlightDescriptor.INSTANCE_MEMBER_FUNCTION.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_CLASS = JavaScriptHighlightDescriptor.CLASS.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_INTERFACE = JavaScriptHighlightDescriptor.INTERFACE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_TYPE_ALIAS = JavaScriptHighlightDescriptor.TYPE_ALIAS.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_LABEL = JavaScriptHighlightDescriptor.LABEL.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_MODULE_NAME = JavaScriptHighlightDescriptor.MODULE_NAME.getOrCreateTextAttributesKey();
  public static final TextAttributesKey FUNCTION_ARROW = JavaScriptHighlightDescriptor.FUNCTION_ARROW.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_EXPORTED_VARIABLE = JavaScriptHighlightDescriptor.EXPORTED_VARIABLE.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_EXPORTED_FUNCTION = JavaScriptHighlightDescriptor.EXPORTED_FUNCTION.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JS_EXPORTED_CLASS = JavaScriptHighlightDescriptor.EXPORTED_CLASS.getOrCreateTextAttributesKey();
  public static final TextAttributesKey JSX_CLIENT_COMPONENT = JavaScriptHighlightDescriptor.JSX_CLIENT_COMPONENT.getOrCreateTextAttributesKey();

  /**
   * The operators and the keywords that act as operators; a highlighter fills them first and lets keywords override.
   */
  protected static final TokenSet OPERATORS_LIKE = JSTokenTypes.OPERATIONS;

  /**
   * Token type to key, filled once in the static block and afterwards only read, by
   * getTokenHighlights; a token type missing from it gets no colour from this highlighter.
   */
  private static final Map<IElementType, TextAttributesKey> ourKeys = new HashMap<>();

  static {
    // This runs first, so a put below wins for any token that OPERATORS_LIKE also holds, because a
    // later put replaces the earlier value.
    fillMap(ourKeys, OPERATORS_LIKE, JS_OPERATION_SIGN);

    // Escape sequences inside string literals arrive as tokens of their own; both invalid kinds, a
    // bad character escape and a bad unicode escape, share the invalid key.
    ourKeys.put(StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN, JS_VALID_STRING_ESCAPE);
    ourKeys.put(StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN, JS_INVALID_STRING_ESCAPE);
    ourKeys.put(StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN, JS_INVALID_STRING_ESCAPE);

    ourKeys.put(JSTokenTypes.NUMERIC_LITERAL, JS_NUMBER);
    ourKeys.put(JSTokenTypes.STRING_LITERAL, JS_STRING);
    ourKeys.put(JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL, JS_STRING);
    // The backquote that delimits a template literal is painted as a string, like the quoted
    // literals above.
    ourKeys.put(JSTokenTypes.BACKQUOTE, JS_STRING);
    ourKeys.put(JSTokenTypes.REGEXP_LITERAL, JS_REGEXP);

    ourKeys.put(JSTokenTypes.LPAR, JS_PARENTHS);
    ourKeys.put(JSTokenTypes.RPAR, JS_PARENTHS);
    ourKeys.put(JSTokenTypes.LBRACE, JS_BRACES);
    ourKeys.put(JSTokenTypes.RBRACE, JS_BRACES);
    // Braces from the lexer's XML tokens get the same key as ordinary braces.
    ourKeys.put(JSTokenTypes.XML_LBRACE, JS_BRACES);
    ourKeys.put(JSTokenTypes.XML_RBRACE, JS_BRACES);
    ourKeys.put(JSTokenTypes.LBRACKET, JS_BRACKETS);
    ourKeys.put(JSTokenTypes.RBRACKET, JS_BRACKETS);
    ourKeys.put(JSTokenTypes.COMMA, JS_COMMA);
    ourKeys.put(JSTokenTypes.DOT, JS_DOT);
    ourKeys.put(JSTokenTypes.SEMICOLON, JS_SEMICOLON);

    ourKeys.put(JSTokenTypes.C_STYLE_COMMENT, JS_BLOCK_COMMENT);
    ourKeys.put(JSTokenTypes.XML_STYLE_COMMENT, JS_BLOCK_COMMENT);
    ourKeys.put(JSTokenTypes.DOC_COMMENT, JS_DOC_COMMENT);
    ourKeys.put(JSTokenTypes.END_OF_LINE_COMMENT, JS_LINE_COMMENT);
    // The description and type parts of a doc comment are painted as the comment itself, with no
    // colour of their own.
    ourKeys.put(JSDocTokenTypes.DOC_DESCRIPTION, JS_DOC_COMMENT);
    ourKeys.put(JSDocTokenTypes.DOC_TAG_TYPE, JS_DOC_COMMENT);
    ourKeys.put(JSDocTokenTypes.DOC_TAG_NAMEPATH, JS_DOC_COMMENT);

    ourKeys.put(JSTokenTypes.BAD_CHARACTER, JS_BAD_CHARACTER);
  }

  /**
   * Fixed for the life of the highlighter: the same options pick both the lexer's dialect and,
   * through isECMA4, the keyword set.
   */
  private final @NotNull DialectOptionHolder myDialectOptionsHolder;
  /**
   * When true, keywords get no keyword colour and fall through to the table, so an operator-like
   * keyword gets the operation-sign key and a keyword absent from the table gets no key at all.
   */
  private final boolean mySkipKeywordHighlights;

  public JSHighlighter(@NotNull DialectOptionHolder dialectOptionsHolder, boolean skipKeywordHighlights) {
    myDialectOptionsHolder = dialectOptionsHolder;
    mySkipKeywordHighlights = skipKeywordHighlights;
  }

  public @NotNull DialectOptionHolder getDialectOptionsHolder() {
    return myDialectOptionsHolder;
  }

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    // Builds a fresh lexer on each call from the stored dialect options, so callers never share
    // lexer state.
    return new JSFlexAdapter(myDialectOptionsHolder, true);
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    // The order of checks matters. A doc tag name gets two keys: the doc-comment key first as the
    // base, then the tag key layered over it.
    if (tokenType == JSDocTokenTypes.DOC_TAG_NAME) return pack(JS_DOC_COMMENT, JS_DOC_TAG);
    // A namepath inside a doc tag is layered the same way, with the namepath key over the
    // doc-comment key.
    if (tokenType == JSDocTokenTypes.DOC_TAG_NAMEPATH) return pack(JS_DOC_COMMENT, JS_DOC_TAG_NAMEPATH);
    // Keywords are tested before the table, so a keyword that OPERATORS_LIKE also holds, and that
    // the table maps to the operation sign, is painted as a keyword unless mySkipKeywordHighlights
    // is set. Only this key passes through getMappedKey.
    if (!mySkipKeywordHighlights && getKeywords().contains(tokenType)) return pack(getMappedKey(JS_KEYWORD));
    // For a token type missing from the table, get returns null and pack(null) yields an empty
    // array, so the token gets no key here; an identifier, for example, is in neither the table
    // nor the checks above.
    return pack(ourKeys.get(tokenType));
  }

  /**
   * The tokens painted as keywords.
   */
  public @NotNull TokenSet getKeywords() {
    // Dialect options with isECMA4 set select AS_KEYWORDS, and every other dialect gets
    // JS_RESERVED_AND_STRICT_KEYWORDS; the set is chosen again on each call.
    return myDialectOptionsHolder.isECMA4 ? JSKeywordSets.AS_KEYWORDS : JSKeywordSets.JS_RESERVED_AND_STRICT_KEYWORDS;
  }

  /**
   * The key this highlighter's dialect paints in place of a JavaScript key; the JavaScript key itself by default.
   */
  public @NotNull TextAttributesKey getMappedKey(@NotNull TextAttributesKey original) {
    // A subclass for another dialect can override this to return its own key. The base returns the
    // JavaScript key unchanged, so JS_KEYWORD is used as it is.
    return original;
  }
}
