/*
 * JavaScript options for spacing, wrapping, quotes, semicolons, imports and JSX, held as public
 * fields in a CustomCodeStyleSettings stored inside a CodeStyleSettings container. The static
 * helpers pick the settings object through getSettingsClass, which gives TypeScript dialects the
 * TypeScript subclass. So getQuoteChar on a TypeScript element reads the TypeScript copy of
 * USE_DOUBLE_QUOTES, and on a JavaScript element the JavaScript copy. getCommonSettings falls back
 * to JavaScript's common settings for elements of any other language.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JavaScript code style options beyond the common ones. The upper-case fields are the options the settings pages bind
 * by name (see JSLanguageCodeStyleSettingsProvider); the static helpers read them for the file of a given element.
 */
public class JSCodeStyleSettings extends CustomCodeStyleSettings {
  /**
   * Field initializers are the defaults that every new settings object starts with.
   */
  public boolean INDENT_CHAINED_CALLS = true;

  public boolean SPACE_BEFORE_PROPERTY_COLON = false;
  public boolean SPACE_AFTER_PROPERTY_COLON = true;
  public boolean SPACE_AFTER_DOTS_IN_REST_PARAMETER = false;
  public boolean SPACE_BEFORE_GENERATOR_MULT = false;
  public boolean SPACE_AFTER_GENERATOR_MULT = true;
  public boolean SPACE_BEFORE_FUNCTION_LEFT_PARENTH = true;
  public boolean SPACES_WITHIN_OBJECT_LITERAL_BRACES = false;
  public boolean SPACES_WITHIN_IMPORTS = false;
  public boolean SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS = false;
  public boolean SPACE_AROUND_ARROW_FUNCTION_OPERATOR = true;
  public boolean SPACE_BEFORE_UNARY_NOT = false;
  public boolean SPACE_AFTER_UNARY_NOT = false;
  public boolean SPACE_BEFORE_ASYNC_ARROW_LPAREN = true;
  public boolean SPACES_WITHIN_INTERPOLATION_EXPRESSIONS = false;
  public boolean SPACE_BEFORE_CLASS_LBRACE = true;
  public boolean SPACE_BEFORE_TYPE_COLON = false;
  public boolean SPACE_AFTER_TYPE_COLON = true;
  public boolean SPACES_WITHIN_OBJECT_TYPE_BRACES = true;
  public boolean SPACES_WITHIN_UNION_TYPES = true;

  public int BLANK_LINES_AROUND_FUNCTION = 1;

  /**
   * The wrap and brace fields hold CommonCodeStyleSettings constants rather than booleans.
   */
  public int FUNCTION_EXPRESSION_BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
  public boolean REFORMAT_C_STYLE_COMMENTS = false;
  public int OBJECT_LITERAL_WRAP = CommonCodeStyleSettings.WRAP_ALWAYS;
  public int ALIGN_OBJECT_PROPERTIES = 0;
  public int VAR_DECLARATION_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP;
  public int ALIGN_VAR_STATEMENTS = 0;
  public int IMPORTS_WRAP = CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
  public boolean ALIGN_IMPORTS = false;
  public boolean CHAINED_CALL_DOT_ON_NEW_LINE = true;

  /**
   * USE_SEMICOLON_AFTER_STATEMENT is read by getSemicolon and USE_DOUBLE_QUOTES by getQuoteChar
   * below.
   */
  public boolean USE_SEMICOLON_AFTER_STATEMENT = true;
  public boolean FORCE_SEMICOLON_STYLE = false;
  public TrailingCommaOption ENFORCE_TRAILING_COMMA = TrailingCommaOption.Keep;
  public boolean USE_DOUBLE_QUOTES = true;
  public boolean FORCE_QUOTE_STYlE = false;

  /**
   * These three import flags are read through isMergeImports, isUseAbsolutePath and
   * isUseNodeResolution.
   */
  public boolean IMPORT_MERGE_MEMBERS = true;
  public boolean IMPORT_PREFER_ABSOLUTE_PATH = false;
  public boolean IMPORT_USE_NODE_RESOLUTION = true;
  /**
   * The enum-typed options take their values from the nested enums at the end of the class.
   */
  public PathMappingOption USE_PATH_MAPPING = PathMappingOption.ALWAYS;
  /** Comma-separated module names that auto-import never offers. */
  public String BLACKLIST_IMPORTS = "rxjs/Rx,node_modules/**,**/node_modules/**,@angular/material,@angular/material/typings/**";
  public UseExplicitExtension USE_EXPLICIT_JS_EXTENSION = UseExplicitExtension.AUTO;

  /**
   * Read through getJSXAttributeValue.
   */
  public JSXAttributeValuePresentation JSX_ATTRIBUTE_VALUE = JSXAttributeValuePresentation.TYPE_BASED;
  /** The prefix of a field that stands behind accessors of the name without it ({@code _name} behind {@code get name()}). */
  public String FIELD_PREFIX = "_";

  /**
   * Stores the options under the tag JSCodeStyleSettings; subclasses pass their own tag through
   * the protected constructor so their options are kept apart.
   */
  public JSCodeStyleSettings(@NotNull CodeStyleSettings container) {
    this("JSCodeStyleSettings", container);
  }

  protected JSCodeStyleSettings(@NotNull String tagName, @NotNull CodeStyleSettings container) {
    super(tagName, container);
  }

  public String @NotNull [] getBlacklistImports() {
    return StringUtil.split(BLACKLIST_IMPORTS, ",").toArray(ArrayUtil.EMPTY_STRING_ARRAY);
  }

  public @NotNull UseExplicitExtension getUseExplicitJSExtension() {
    return USE_EXPLICIT_JS_EXTENSION;
  }

  public boolean isUseNodeResolution() {
    return IMPORT_USE_NODE_RESOLUTION;
  }

  /**
   * TypeScript dialects keep their options in TypeScriptCodeStyleSettings; every other dialect, and any language that is
   * no JavaScript dialect, in JSCodeStyleSettings.
   */
  public static @NotNull Class<? extends JSCodeStyleSettings> getSettingsClass(@Nullable Language language) {
    // A null language is treated like any non-TypeScript one and gets the base class.
    return language != null && language.isKindOf(JavaScriptSupportLoader.TYPESCRIPT)
           ? TypeScriptCodeStyleSettings.class
           : JSCodeStyleSettings.class;
  }

  /**
   * The settings class follows the element's own language, while CodeStyle looks the object up in
   * the settings that apply to the element's containing file.
   */
  public static @NotNull JSCodeStyleSettings getSettings(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return CodeStyle.getCustomSettings(file, getSettingsClass(element.getLanguage()));
  }

  /**
   * For an element whose language is no kind of JavaScript, the JavaScript language's common
   * settings are used, so callers still get JavaScript options such as LINE_COMMENT_ADD_SPACE.
   */
  public static @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull PsiElement element) {
    Language language = element.getLanguage();
    return CodeStyle.getLanguageSettings(element.getContainingFile(),
                                         language.isKindOf(JavascriptLanguage.INSTANCE) ? language : JavascriptLanguage.INSTANCE);
  }

  /**
   * One-character string form of getQuoteChar.
   */
  public static @NotNull String getQuote(@NotNull PsiElement element) {
    return String.valueOf(getQuoteChar(element));
  }

  /**
   * Double quote when USE_DOUBLE_QUOTES is set, which is the default, otherwise single quote,
   * taken from the settings of the element's dialect.
   */
  public static char getQuoteChar(@NotNull PsiElement element) {
    return getSettings(element).USE_DOUBLE_QUOTES ? '"' : '\'';
  }

  /**
   * Gives an empty string when semicolons are turned off, so callers can append the result
   * unconditionally.
   */
  public static @NotNull String getSemicolon(@NotNull PsiElement element) {
    return getSettings(element).USE_SEMICOLON_AFTER_STATEMENT ? ";" : "";
  }

  /** The line comment start a generated comment gets: with a space after it when the commenter option asks for one. */
  public static @NotNull String getLineCommentPrefix(@NotNull PsiElement element) {
    return getCommonSettings(element).LINE_COMMENT_ADD_SPACE ? "// " : "//";
  }

  public static boolean isMergeImports(@NotNull PsiElement place) {
    return getSettings(place).IMPORT_MERGE_MEMBERS;
  }

  public static boolean isUseAbsolutePath(@NotNull PsiElement place) {
    return getSettings(place).IMPORT_PREFER_ABSOLUTE_PATH;
  }

  public static @NotNull JSXAttributeValuePresentation getJSXAttributeValue(@NotNull PsiElement element) {
    return getSettings(element).JSX_ATTRIBUTE_VALUE;
  }

  /**
   * Values of ENFORCE_TRAILING_COMMA; Keep is the default.
   */
  public enum TrailingCommaOption {
    Keep, Remove, WhenMultiline
  }

  /**
   * Values of USE_EXPLICIT_JS_EXTENSION, returned by getUseExplicitJSExtension; AUTO is the
   * default.
   */
  public enum UseExplicitExtension {
    AUTO, TRUE, FALSE
  }

  public enum UseImportType {
    AUTO, ALWAYS, NEVER
  }

  /**
   * Values of JSX_ATTRIBUTE_VALUE; TYPE_BASED is the default.
   */
  public enum JSXAttributeValuePresentation {
    TYPE_BASED, QUOTES, BRACES, NONE
  }

  /**
   * Values of USE_PATH_MAPPING, each carrying the text that getPresentableText returns; ALWAYS is
   * the default.
   */
  public enum PathMappingOption {
    ALWAYS("Always"),
    DIFFERENT_PATHS("Only in files outside the specified paths"),
    NEVER("Never");

    private final String myPresentableText;

    PathMappingOption(@NotNull String presentableText) {
      myPresentableText = presentableText;
    }

    public @NotNull String getPresentableText() {
      return myPresentableText;
    }
  }
}
