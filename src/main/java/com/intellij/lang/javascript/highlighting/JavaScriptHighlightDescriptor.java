/*
 * Defines the JavaScript and TypeScript highlighting categories, each pairing a fallback with a
 * message key in the JavaScript resource bundle. The fallback is either a platform default color
 * key or an earlier constant of this enum. getOrCreateTextAttributesKey resolves that fallback,
 * following chained constants recursively and caching the result in the one mutable field, then
 * builds a key named "JS." plus a suffix. getAttributesKey passes that key through a highlighter's
 * mapping, and getDebugName gives a lowercase label.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.XmlHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.text.Strings;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public enum JavaScriptHighlightDescriptor implements JSHighlightDescriptor {

  KEYWORD(DefaultLanguageHighlighterColors.KEYWORD, "javascript.keyword"),
  STRING(DefaultLanguageHighlighterColors.STRING, "javascript.string"),
  NUMBER(DefaultLanguageHighlighterColors.NUMBER, "javascript.number"),
  REGEXP(DefaultLanguageHighlighterColors.STRING, "javascript.regexp"),
  LINE_COMMENT(DefaultLanguageHighlighterColors.LINE_COMMENT, "javascript.linecomment"),
  BLOCK_COMMENT(DefaultLanguageHighlighterColors.BLOCK_COMMENT, "javascript.blockcomment"),
  DOC_COMMENT(DefaultLanguageHighlighterColors.DOC_COMMENT, "jsdoc.text"),
  OPERATION_SIGN(DefaultLanguageHighlighterColors.OPERATION_SIGN, "javascript.operation"),
  PARENTHESES(DefaultLanguageHighlighterColors.PARENTHESES, "javascript.parens"),
  BRACKETS(DefaultLanguageHighlighterColors.BRACKETS, "javascript.brackets"),
  BRACES(DefaultLanguageHighlighterColors.BRACES, "javascript.braces"),
  COMMA(DefaultLanguageHighlighterColors.COMMA, "javascript.comma"),
  DOT(DefaultLanguageHighlighterColors.DOT, "javascript.dot"),
  SEMICOLON(DefaultLanguageHighlighterColors.SEMICOLON, "javascript.semicolon"),
  BAD_CHARACTER(HighlighterColors.BAD_CHARACTER, "javascript.badcharacter"),
  DOC_TAG(DefaultLanguageHighlighterColors.DOC_COMMENT_TAG, "jsdoc.tag"),
  DOC_TAG_NAMEPATH(DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE, "jsdoc.tag.namepath"),
  /**
   * A constant built from another constant takes that constant's resolved key as its fallback. The
   * referenced constant is always declared above, because an enum constructor argument cannot name
   * a constant that is not yet initialized.
   */
  DOC_TYPE(DOC_TAG_NAMEPATH, "jsdoc.type"),
  VALID_STRING_ESCAPE(DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE, "javascript.valid.string.escape"),
  INVALID_STRING_ESCAPE(DefaultLanguageHighlighterColors.INVALID_STRING_ESCAPE, "javascript.invalid.string.escape"),
  LOCAL_VARIABLE(DefaultLanguageHighlighterColors.LOCAL_VARIABLE, "javascript.local.variable"),
  PARAMETER(DefaultLanguageHighlighterColors.PARAMETER, "javascript.parameter"),
  INSTANCE_MEMBER_VARIABLE(DefaultLanguageHighlighterColors.INSTANCE_FIELD, "javascript.instance.member.variable"),
  STATIC_MEMBER_VARIABLE(DefaultLanguageHighlighterColors.STATIC_FIELD, "javascript.static.member.variable"),
  GLOBAL_VARIABLE(DefaultLanguageHighlighterColors.GLOBAL_VARIABLE, "javascript.global.variable"),
  GLOBAL_FUNCTION(DefaultLanguageHighlighterColors.FUNCTION_DECLARATION, "javascript.global.function"),
  LOCAL_FUNCTION(DefaultLanguageHighlighterColors.FUNCTION_DECLARATION, "javascript.local.function"),
  DECORATOR(DefaultLanguageHighlighterColors.METADATA, "javascript.global.decorator"),
  STATIC_MEMBER_FUNCTION(DefaultLanguageHighlighterColors.STATIC_METHOD, "javascript.static.member.function"),
  INSTANCE_MEMBER_FUNCTION(DefaultLanguageHighlighterColors.INSTANCE_METHOD, "javascript.instance.member.function"),
  CLASS(DefaultLanguageHighlighterColors.CLASS_NAME, "javascript.class"),
  INTERFACE(DefaultLanguageHighlighterColors.INTERFACE_NAME, "javascript.interface"),
  TYPE_ALIAS(INTERFACE, "typescript.type.alias.name"),
  LABEL(DefaultLanguageHighlighterColors.LABEL, "javascript.label"),
  MODULE_NAME(DefaultLanguageHighlighterColors.IDENTIFIER, "javascript.module.name"),
  FUNCTION_ARROW(DefaultLanguageHighlighterColors.OPERATION_SIGN, "javascript.function.arrow"),
  PRIMITIVE_TYPE(KEYWORD, "typescript.primitive.types.name"),
  EXPORTED_VARIABLE(GLOBAL_VARIABLE, "javascript.exported.variable"),
  EXPORTED_FUNCTION(GLOBAL_FUNCTION, "javascript.exported.function"),
  EXPORTED_CLASS(CLASS, "javascript.exported.class"),
  JSX_CLIENT_COMPONENT(XmlHighlighterColors.XML_CUSTOM_TAG_NAME, "javascript.jsx.client.component"),
;
  /**
   * Only this field is mutable. Constants built from a descriptor start with null here and get the
   * resolved key on the first getOrCreateTextAttributesKey call.
   */
  @Nullable private TextAttributesKey myBaseKey;
  /**
   * Exactly one of myBaseKey and myBaseDescriptor is set by the constructors, and the other starts
   * as null.
   */
  @Nullable private final JavaScriptHighlightDescriptor myBaseDescriptor;
  @NotNull private final @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String myMessageKey;


  /**
   * Stores only the descriptor, so resolving its key is put off until a key is first requested
   * rather than done while the enum initializes.
   */
  JavaScriptHighlightDescriptor(@NotNull JavaScriptHighlightDescriptor baseDescriptor, @NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String messageKey) {
    myBaseKey = null;
    myBaseDescriptor = baseDescriptor;
    myMessageKey = messageKey;
  }

  JavaScriptHighlightDescriptor(@NotNull TextAttributesKey baseKey, @NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String messageKey) {
    myBaseKey = baseKey;
    myBaseDescriptor = null;
    myMessageKey = messageKey;
  }

  public @NotNull TextAttributesKey getOrCreateTextAttributesKey() {
    TextAttributesKey baseKey = myBaseKey;
    if (baseKey == null) {
      // The non-null check holds because myBaseKey is null only when the first constructor
      // supplied a descriptor. For example, EXPORTED_CLASS resolves CLASS, whose fallback is the
      // class-name default color.
      baseKey = Objects.requireNonNull(myBaseDescriptor).getOrCreateTextAttributesKey();
      myBaseKey = baseKey;
    }
    String externalIdSuffix;
    // A few constants use a suffix that differs from their constant name. For example, PARENTHESES
    // yields "JS.PARENTHS" and EXPORTED_CLASS yields "JS.EXPORTED.CLASS".
    switch (this) {
      case BAD_CHARACTER -> externalIdSuffix = "BADCHARACTER";
      case PARENTHESES -> externalIdSuffix = "PARENTHS";
      case PRIMITIVE_TYPE -> externalIdSuffix = "PRIMITIVE.TYPE";
      case EXPORTED_VARIABLE -> externalIdSuffix = "EXPORTED.VARIABLE";
      case EXPORTED_FUNCTION -> externalIdSuffix = "EXPORTED.FUNCTION";
      case EXPORTED_CLASS -> externalIdSuffix = "EXPORTED.CLASS";
      // The enum does not override toString, so this is the constant name. For example, KEYWORD
      // becomes "JS.KEYWORD" with the default keyword key as its fallback.
      default -> externalIdSuffix = toString();
    }
    return TextAttributesKey.createTextAttributesKey("JS." + externalIdSuffix, baseKey);
  }

  /**
   * Returns the bundle key given at construction, which getDebugName also uses for its label.
   */
  public @NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String getMessageKey() {
    return myMessageKey;
  }

  @Override
  public @NotNull String getDebugName() {
    // These four member kinds return fixed labels, and their bundle text is not consulted.
    if (this == INSTANCE_MEMBER_FUNCTION) return "instance method";
    if (this == INSTANCE_MEMBER_VARIABLE) return "instance field";
    if (this == STATIC_MEMBER_FUNCTION) return "static method";
    if (this == STATIC_MEMBER_VARIABLE) return "static field";
    // Every other constant looks up its bundle message and lowercases it, so the label follows the
    // localized display name.
    return Strings.toLowerCase(JavaScriptBundle.message(myMessageKey));
  }

  @Override
  public @NotNull TextAttributesKey getAttributesKey(@NotNull JSHighlighter highlighter) {
    // Each call resolves this constant's key and then lets the highlighter choose the key it
    // actually uses.
    return highlighter.getMappedKey(getOrCreateTextAttributesKey());
  }
}
