// Stand-in for the host platform's DefaultLanguageHighlighterColors: the styles languages base their highlighting on.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Declares the shared highlighting keys, each made from its external name alone with no fallback
 * key, plus one colour key.
 */
public interface DefaultLanguageHighlighterColors {
  TextAttributesKey IDENTIFIER = createTextAttributesKey("DEFAULT_IDENTIFIER");
  TextAttributesKey NUMBER = createTextAttributesKey("DEFAULT_NUMBER");
  TextAttributesKey KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD");
  TextAttributesKey STRING = createTextAttributesKey("DEFAULT_STRING");
  TextAttributesKey VALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_VALID_STRING_ESCAPE");
  TextAttributesKey LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT");
  TextAttributesKey DOC_COMMENT = createTextAttributesKey("DEFAULT_DOC_COMMENT");
  TextAttributesKey DOC_COMMENT_TAG = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG");
  TextAttributesKey DOC_COMMENT_TAG_VALUE = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG_VALUE");
  TextAttributesKey OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN");
  TextAttributesKey BRACES = createTextAttributesKey("DEFAULT_BRACES");
  TextAttributesKey METADATA = createTextAttributesKey("DEFAULT_METADATA");
  TextAttributesKey GLOBAL_VARIABLE = createTextAttributesKey("DEFAULT_GLOBAL_VARIABLE");
  TextAttributesKey REASSIGNED_LOCAL_VARIABLE = createTextAttributesKey("DEFAULT_REASSIGNED_LOCAL_VARIABLE");
  TextAttributesKey STATIC_FIELD = createTextAttributesKey("DEFAULT_STATIC_FIELD");
  TextAttributesKey STATIC_METHOD = createTextAttributesKey("DEFAULT_STATIC_METHOD");
  TextAttributesKey BLOCK_COMMENT = createTextAttributesKey("DEFAULT_BLOCK_COMMENT");
  TextAttributesKey PARENTHESES = createTextAttributesKey("DEFAULT_PARENTHS");
  TextAttributesKey BRACKETS = createTextAttributesKey("DEFAULT_BRACKETS");
  TextAttributesKey COMMA = createTextAttributesKey("DEFAULT_COMMA");
  TextAttributesKey DOT = createTextAttributesKey("DEFAULT_DOT");
  TextAttributesKey SEMICOLON = createTextAttributesKey("DEFAULT_SEMICOLON");
  TextAttributesKey INVALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_INVALID_STRING_ESCAPE");
  TextAttributesKey LOCAL_VARIABLE = createTextAttributesKey("DEFAULT_LOCAL_VARIABLE");
  TextAttributesKey PARAMETER = createTextAttributesKey("DEFAULT_PARAMETER");
  TextAttributesKey INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD");
  TextAttributesKey FUNCTION_DECLARATION = createTextAttributesKey("DEFAULT_FUNCTION_DECLARATION");
  TextAttributesKey INSTANCE_METHOD = createTextAttributesKey("DEFAULT_INSTANCE_METHOD");
  TextAttributesKey CLASS_NAME = createTextAttributesKey("DEFAULT_CLASS_NAME");
  TextAttributesKey INTERFACE_NAME = createTextAttributesKey("DEFAULT_INTERFACE_NAME");
  TextAttributesKey LABEL = createTextAttributesKey("DEFAULT_LABEL");
  ColorKey INLINE_REFACTORING_SETTINGS_DEFAULT = ColorKey.createColorKey("INLINE_REFACTORING_SETTINGS_DEFAULT");
}
