/*
 * Registers how JavaScript code style appears in the settings dialog: which standard and custom
 * options each settings page shows, how they are labelled and grouped, what code sample each page
 * previews, and which defaults JavaScript starts with. The settings framework calls the overridden
 * methods; customizeSettings hands each page type to the shared static helper, then adds the
 * JavaScript-only class brace option and a group of Flow type spacing options. Custom options are
 * bound by name to fields of a CustomCodeStyleSettings class, which createCustomSettings supplies
 * as JSCodeStyleSettings. The public static arrays, samples and helpers are reusable without a
 * provider instance, and the helper takes the settings class as a parameter so it can serve
 * TypeScript settings as well.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ties JavascriptLanguage to its option layout, preview samples, defaults, custom settings object
 * and configurable. It keeps no instance state: every override either returns a constant, builds a
 * new object, or forwards to a static method, so the framework may call them in any order and any
 * number of times.
 */
public class JSLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {

  // Values matching ALIGN_OBJECT_PROPERTIES_OPTIONS: none, on colon, on value
  public static final int[] ALIGN_OBJECT_PROPERTIES_VALUES = new int[]{
    0,
    2,
    1
  };
  /**
   * Paired by index with ALIGN_OBJECT_PROPERTIES_VALUES: the label at index i is shown in the
   * drop-down and the int at index i is what gets stored in ALIGN_OBJECT_PROPERTIES. The stored
   * int is not the index: picking the second label (on colon, index 1) stores 2, and the third (on
   * value, index 2) stores 1. The two arrays must keep the same length and order, or labels end up
   * mapped to the wrong stored values.
   */
  public static final String[] ALIGN_OBJECT_PROPERTIES_OPTIONS = new String[]{
    JavaScriptBundle.message("js.align.properties.none"),
    JavaScriptBundle.message("js.align.properties.on.colon"),
    JavaScriptBundle.message("js.align.properties.on.value")
  };

  // Values matching ALIGN_VAR_STATEMENT_OPTIONS: none, statements, statements and assignments
  public static final int[] ALIGN_VAR_STATEMENT_VALUES = new int[]{
    0,
    1,
    2
  };
  /**
   * Paired by index with ALIGN_VAR_STATEMENT_VALUES for the ALIGN_VAR_STATEMENTS drop-down; here
   * each stored value equals its index, so the second label stores 1. The order must stay in step
   * with the values array, and both must keep the same length.
   */
  public static final String[] ALIGN_VAR_STATEMENT_OPTIONS = new String[]{
    JavaScriptBundle.message("js.code.style.do.not.align.var.statement"),
    JavaScriptBundle.message("js.code.style.align.var.statements"),
    JavaScriptBundle.message("js.code.style.align.var.statements.and.assignments")
  };

  /**
   * Names the language these settings belong to; every option, default and sample this provider
   * declares is filed under JavascriptLanguage.
   */
  @NotNull
  @Override
  public Language getLanguage() {
    return JavascriptLanguage.INSTANCE;
  }

  /**
   * Parses the preview text into a PSI file so the formatter can reformat the sample shown next to
   * the options. The ECMAScript 6 dialect is used rather than plain JavaScript because the samples
   * contain import statements, classes, arrow functions, generators, rest elements and template
   * literals, which an older dialect would parse with errors. The file name is only a label for
   * the in-memory file.
   */
  @Override
  public @Nullable PsiFile createFileFromText(@NotNull Project project, @NotNull String text) {
    return PsiFileFactory.getInstance(project).createFileFromText("dummy", JavaScriptSupportLoader.ECMA_SCRIPT_6, text, false, false);
  }

  /**
   * Chooses the preview text for a settings page. Wrapping, blank lines, spacing and indents each
   * get a sample aimed at their options; any other page type, commenter settings included, falls
   * through to the default branch and gets GENERAL_CODE_SAMPLE.
   */
  @Override
  public String getCodeSample(@NotNull SettingsType settingsType) {
    switch (settingsType) {
      case WRAPPING_AND_BRACES_SETTINGS:
        return WRAPPING_CODE_SAMPLE;
      case BLANK_LINES_SETTINGS:
        return BLANK_LINES_CODE_SAMPLE;
      case SPACING_SETTINGS:
        // Spacing combines two samples so both the ES6 constructs and the classic statement forms
        // are previewed together. ES6_SPACING_CODE_SAMPLE already ends with a line break, so the
        // added newline leaves exactly one blank line before function foo begins.
        return ES6_SPACING_CODE_SAMPLE + "\n" + SIMPLE_SPACING_CODE_SAMPLE;
      case INDENT_SETTINGS:
        return INDENTS_CODE_SAMPLE;
      default: return GENERAL_CODE_SAMPLE;
    }

  }

  /**
   * Builds the JavaScript option layout for one page in three steps. The options shared with
   * TypeScript come first, bound to JSCodeStyleSettings. The class brace spacing option, which
   * only this provider adds, comes next. The Flow type options come last and are grouped
   * separately. Because each step checks settingsType itself, a page type none of them handles,
   * such as indents, gets no extra options from this method.
   */
  @Override
  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable consumer, @NotNull SettingsType settingsType) {
    addJSOrTSCommonSettings(consumer, JSCodeStyleSettings.class, settingsType);
    // Shown only on the spacing page, filed in the standard "before left brace" group next to the
    // if, for and method brace options that STANDARD_SPACING_OPTIONS enables.
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      consumer.showCustomOption(JSCodeStyleSettings.class, "SPACE_BEFORE_CLASS_LBRACE",
                                JavaScriptBundle.message("space.before.class.lbrace"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_BEFORE_LEFT_BRACE);
    }
    // Called for every page type; only the spacing page gets anything back from it.
    addFlowSpecificSettings(consumer, settingsType);
  }

  /**
   * Declares the options common to the JavaScript and TypeScript pages for one settings type.
   * settingsClass is the custom settings class in which each custom option's field name, such as
   * SPACE_BEFORE_PROPERTY_COLON, is looked up, so every name passed below must exist as a field
   * there. The standard options are enabled before any of them are renamed, so a rename always
   * targets an option that is already on the page. Types without a branch here, for example
   * INDENT_SETTINGS, add nothing.
   */
  public static void addJSOrTSCommonSettings(@NotNull CodeStyleSettingsCustomizable consumer,
                                             @NotNull Class<? extends JSCodeStyleSettings> settingsClass,
                                             @NotNull SettingsType settingsType) {
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      // Enables the CommonCodeStyleSettings spacing fields listed in STANDARD_SPACING_OPTIONS; the
      // renames further down relabel several of them in JavaScript terms.
      consumer.showStandardOptions(STANDARD_SPACING_OPTIONS);
      // The name–value separator options cover object literal properties such as the colon in
      // {0:"zero"} from SIMPLE_SPACING_CODE_SAMPLE, and are placed in the general "other" spacing
      // group.
      consumer.showCustomOption(settingsClass, "SPACE_BEFORE_PROPERTY_COLON",
                                JavaScriptBundle.message("space.before.name.value.separator"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);
      consumer.showCustomOption(settingsClass, "SPACE_AFTER_PROPERTY_COLON",
                                JavaScriptBundle.message("space.after.name.value.separator"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);
      // Applies to the three dots in rest and spread syntax, as in ...rest in the ES6 sample.
      consumer.showCustomOption(settingsClass, "SPACE_AFTER_DOTS_IN_REST_PARAMETER",
                                JavaScriptBundle.message("space.after.dots.in.rest.spread"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);
      // The before and after options for the generator star are separate fields, so function
      // *fibonacci and yield *fibonacci in the ES6 sample can each show the star spaced on either
      // side.
      consumer.showCustomOption(settingsClass, "SPACE_BEFORE_GENERATOR_MULT",
                                JavaScriptBundle.message("space.before.generator.mult"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);
      consumer.showCustomOption(settingsClass, "SPACE_AFTER_GENERATOR_MULT",
                                JavaScriptBundle.message("space.after.generator.mult"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_OTHER);
      // A function-specific option in the "before parentheses" group, separate from the standard
      // method parentheses options that are renamed below.
      consumer.showCustomOption(settingsClass, "SPACE_BEFORE_FUNCTION_LEFT_PARENTH",
                                JavaScriptBundle.message("space.before.function.left.parenth"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_BEFORE_PARENTHESES);
      // The three "within" options below split braces and brackets by construct: object literals,
      // import braces such as {Component}, and array literals such as [0,1,2]. The standard
      // SPACE_WITHIN_BRACKETS is then relabelled to cover indexer brackets only.
      consumer.showCustomOption(settingsClass, "SPACES_WITHIN_OBJECT_LITERAL_BRACES",
                                JavaScriptBundle.message("spaces.within.object.literal.braces"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
      consumer.showCustomOption(settingsClass, "SPACES_WITHIN_IMPORTS",
                                JavaScriptBundle.message("spaces.within.import.braces"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
      consumer.showCustomOption(settingsClass, "SPACE_WITHIN_ARRAY_INITIALIZER_BRACKETS",
                                JavaScriptBundle.message("spaces.within.array.initializer"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
      // Each rename only changes the label shown for a standard option; the stored
      // CommonCodeStyleSettings field stays the same. The before and within call parentheses
      // options get the same label, but they remain two separate options with separate settings.
      consumer.renameStandardOption("SPACE_WITHIN_BRACKETS", JavaScriptBundle.message("spaces.within.indexer.brackets"));
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_CALL_PARENTHESES", JavaScriptBundle.message("js.function.call.parentheses"));
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_PARENTHESES", JavaScriptBundle.message("js.function.declaration.parentheses"));
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_CALL_PARENTHESES", JavaScriptBundle.message("js.function.call.parentheses"));
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_PARENTHESES", JavaScriptBundle.message("js.function.declaration.parentheses"));
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_LBRACE", JavaScriptBundle.message("js.space.before.function.left.brace"));
      consumer.renameStandardOption("SPACE_AROUND_UNARY_OPERATOR", JavaScriptBundle.message("spaces.within.unary.additive"));
      // Arrow function and unary not spacing go in the "around operators" group; the before and
      // after not options are separate, so !i can be previewed with spacing on either side.
      consumer.showCustomOption(settingsClass, "SPACE_AROUND_ARROW_FUNCTION_OPERATOR",
                                JavaScriptBundle.message("spaces.arrow.function"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_AROUND_OPERATORS);
      consumer.showCustomOption(settingsClass, "SPACE_BEFORE_UNARY_NOT",
                                JavaScriptBundle.message("spaces.before.unary.not"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_AROUND_OPERATORS);
      consumer.showCustomOption(settingsClass, "SPACE_AFTER_UNARY_NOT",
                                JavaScriptBundle.message("spaces.after.unary.not"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_AROUND_OPERATORS);
      // Controls the space between async and the parameter list of an async arrow function, as in
      // async (x, y, z) => { } in the simple spacing sample.
      consumer.showCustomOption(settingsClass, "SPACE_BEFORE_ASYNC_ARROW_LPAREN",
                                JavaScriptBundle.message("spaces.async.arrow.function"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_BEFORE_PARENTHESES);
      // Covers the expressions inside template literal placeholders, such as ${to} and
      // ${from.join(',')} in the ES6 sample.
      consumer.showCustomOption(settingsClass, "SPACES_WITHIN_INTERPOLATION_EXPRESSIONS",
                                JavaScriptBundle.message("spaces.within.interpolation.expressions"),
                                CodeStyleSettingsCustomizableOptions.getInstance().SPACES_WITHIN);
    }
    else if (settingsType == SettingsType.BLANK_LINES_SETTINGS) {
      // The blank line page reuses five standard fields. The standard method option is relabelled,
      // and a separate custom field, BLANK_LINES_AROUND_FUNCTION, is added, so functions and
      // methods can be given different blank line counts.
      consumer.showStandardOptions(STANDARD_BLANK_LINES_OPTIONS);
      consumer.renameStandardOption("BLANK_LINES_AROUND_METHOD", JavaScriptBundle.message("js.blank.lines.around.method"));
      consumer.showCustomOption(settingsClass, "BLANK_LINES_AROUND_FUNCTION",
                                JavaScriptBundle.message("js.blank.lines.around.function"),
                                CodeStyleSettingsCustomizableOptions.getInstance().BLANK_LINES);
    }
    else if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      // The class is compared with ==, so only exactly TypeScriptCodeStyleSettings gets the extra
      // enum wrap entry; JSCodeStyleSettings and any other class passed in, subclasses included,
      // see only the standard list.
      String[] options = settingsClass == TypeScriptCodeStyleSettings.class
                         ? ArrayUtil.append(STANDARD_WRAPPING_OPTIONS, "ENUM_CONSTANTS_WRAP")
                         : STANDARD_WRAPPING_OPTIONS;
      consumer.showStandardOptions(options);
      // The array initializer options keep their standard fields but are relabelled for brackets,
      // because JavaScript arrays are written with [ ] rather than braces.
      consumer.renameStandardOption("ARRAY_INITIALIZER_WRAP", JavaScriptBundle.message("js.code.style.array.group.name"));
      consumer.renameStandardOption("ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE", JavaScriptBundle.message("js.array.new.line.after.left.bracket"));
      consumer.renameStandardOption("ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE", JavaScriptBundle.message("js.array.new.line.before.right.bracket"));
      consumer.renameStandardOption("METHOD_BRACE_STYLE", JavaScriptBundle.message("js.function.brace.style"));
      // Function expressions get their own brace style field. It is anchored right after
      // METHOD_BRACE_STYLE in the same group and uses the framework's brace placement labels and
      // values, so it offers the same choices as the declaration brace style it sits next to.
      consumer.showCustomOption(settingsClass, "FUNCTION_EXPRESSION_BRACE_STYLE",
                                JavaScriptBundle.message("js.function.expression.brace.style"),
                                CodeStyleSettingsCustomizableOptions.getInstance().WRAPPING_BRACES,
                                CodeStyleSettingsCustomizable.OptionAnchor.AFTER, "METHOD_BRACE_STYLE",
                                CodeStyleSettingsCustomizableOptions.getInstance().BRACE_PLACEMENT_OPTIONS,
                                CodeStyleSettingsCustomizable.BRACE_PLACEMENT_VALUES);
      consumer.renameStandardOption("METHOD_PARAMETERS_WRAP", JavaScriptBundle.message("js.function.parameters.wrap"));
      consumer.renameStandardOption("CALL_PARAMETERS_WRAP", JavaScriptBundle.message("js.function.call.wrap"));
      consumer.renameStandardOption("EXTENDS_LIST_WRAP",JavaScriptBundle.message("js.extends.list.wrap"));
      consumer.renameStandardOption("ALIGN_MULTILINE_EXTENDS_LIST",JavaScriptBundle.message("js.align.multiline.extends.list"));
      consumer.renameStandardOption("EXTENDS_KEYWORD_WRAP",JavaScriptBundle.message("js.extends.keyword.wrap"));
      // Adds a comment-formatting switch to the standard comments group, which
      // STANDARD_WRAPPING_OPTIONS already populates with WRAP_COMMENTS and
      // KEEP_FIRST_COLUMN_COMMENT.
      consumer.showCustomOption(settingsClass, "REFORMAT_C_STYLE_COMMENTS",
                                JavaScriptBundle.message("js.format.cstyle.comments"),
                                CodeStyleSettingsCustomizableOptions.getInstance().WRAPPING_COMMENTS);
      // Object literal, var declaration and import wrapping all follow the same pattern: a wrap
      // drop-down with no group, titled by a message, followed by an align option whose group name
      // is that same message. In the object literal case, OBJECT_LITERAL_WRAP is titled with the
      // object literals category text and ALIGN_OBJECT_PROPERTIES names that text as its group,
      // which files the align option under the wrap entry.
      consumer.showCustomOption(settingsClass, "OBJECT_LITERAL_WRAP",
                                JavaScriptBundle.message("js.code.style.object.literals.category.name"),
                                null,
                                CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS, CodeStyleSettingsCustomizable.WRAP_VALUES);
      // Uses the paired label and value arrays at the top of the class, so the stored value is
      // taken from ALIGN_OBJECT_PROPERTIES_VALUES by the index of the chosen label, not from the
      // index itself.
      consumer.showCustomOption(settingsClass, "ALIGN_OBJECT_PROPERTIES",
                                JavaScriptBundle.message("js.code.style.align.caption"),
                                JavaScriptBundle.message("js.code.style.object.literals.category.name"),
                                ALIGN_OBJECT_PROPERTIES_OPTIONS, ALIGN_OBJECT_PROPERTIES_VALUES);
      consumer.showCustomOption(settingsClass, "VAR_DECLARATION_WRAP",
                                JavaScriptBundle.message("js.wrap.settings.var.group.name"),
                                null,
                                CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS, CodeStyleSettingsCustomizable.WRAP_VALUES);
      // Same title-as-group pattern as for object literals, here under the var declaration entry,
      // with ALIGN_VAR_STATEMENT_OPTIONS and ALIGN_VAR_STATEMENT_VALUES supplying the choices.
      consumer.showCustomOption(settingsClass, "ALIGN_VAR_STATEMENTS",
                                JavaScriptBundle.message("js.code.style.align.caption"),
                                JavaScriptBundle.message("js.wrap.settings.var.group.name"),
                                ALIGN_VAR_STATEMENT_OPTIONS, ALIGN_VAR_STATEMENT_VALUES);
      consumer.showCustomOption(settingsClass, "IMPORTS_WRAP",
                                JavaScriptBundle.message("js.wrap.settings.import"),
                                null,
                                CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS, CodeStyleSettingsCustomizable.WRAP_VALUES);
      // Passes no option or value arrays, unlike the two align entries above, and is filed under
      // the import wrap entry through the shared message.
      consumer.showCustomOption(settingsClass, "ALIGN_IMPORTS",
                                JavaScriptBundle.message("js.code.style.align.from.clause.caption"),
                                JavaScriptBundle.message("js.wrap.settings.import"));
      // Placed in the framework's call chain group next to the standard METHOD_CALL_CHAIN_WRAP and
      // ALIGN_MULTILINE_CHAINED_METHODS from STANDARD_WRAPPING_OPTIONS.
      consumer.showCustomOption(settingsClass, "CHAINED_CALL_DOT_ON_NEW_LINE",
                                JavaScriptBundle.message("js.chained.call.dot.on.next.line"),
                                CodeStyleSettingsCustomizableOptions.getInstance().WRAPPING_CALL_CHAIN);
    }
    else if (settingsType == SettingsType.COMMENTER_SETTINGS) {
      // The commenter page enables four options, identified by the names of CommenterOption enum
      // constants. Their defaults for line comments are set in doCustomizeDefaults.
      consumer.showStandardOptions(new String[]{
        CodeStyleSettingsCustomizable.CommenterOption.LINE_COMMENT_AT_FIRST_COLUMN.name(),
        CodeStyleSettingsCustomizable.CommenterOption.LINE_COMMENT_ADD_SPACE.name(),
        CodeStyleSettingsCustomizable.CommenterOption.BLOCK_COMMENT_AT_FIRST_COLUMN.name(),
        CodeStyleSettingsCustomizable.CommenterOption.BLOCK_COMMENT_ADD_SPACE.name()
      });
    }
  }

  /**
   * Adds the type annotation spacing options and always binds them to JSCodeStyleSettings,
   * whatever class the shared helper was given. Each one is filed under the group named by
   * getFlowCategoryName rather than a standard group, so the four options appear together. Other
   * page types get nothing.
   */
  private static void addFlowSpecificSettings(@NotNull CodeStyleSettingsCustomizable customizable,
                                              @NotNull SettingsType settingsType) {
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      customizable.showCustomOption(JSCodeStyleSettings.class, "SPACE_BEFORE_TYPE_COLON",
                                    JavaScriptBundle.message("space.before.type.colon"), getFlowCategoryName());
      customizable.showCustomOption(JSCodeStyleSettings.class, "SPACE_AFTER_TYPE_COLON",
                                    JavaScriptBundle.message("space.after.type.colon"), getFlowCategoryName());
      customizable.showCustomOption(JSCodeStyleSettings.class, "SPACES_WITHIN_OBJECT_TYPE_BRACES",
                                    JavaScriptBundle.message("spaces.within.object.type.braces"), getFlowCategoryName());
      // The union types field is labelled with the union and intersection types message, so a
      // single option covers the spacing shown for both kinds of type.
      customizable.showCustomOption(JSCodeStyleSettings.class, "SPACES_WITHIN_UNION_TYPES",
                                    JavaScriptBundle.message("js.wrap.settings.union.and.intersection.types"), getFlowCategoryName());
    }
  }

  /**
   * Forwards to the static form so the same defaults can be applied without an instance of this
   * provider.
   */
  @Override
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings, @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    doCustomizeDefaults(commonSettings, indentOptions);
  }

  /**
   * Overrides a few framework defaults for new JavaScript settings; every other field keeps the
   * value it already has. Line comments get a space after the comment prefix and are not forced to
   * the first column.
   */
  public static void doCustomizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                         @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    // Continuation lines, such as the wrapped call arguments in INDENTS_CODE_SAMPLE, are indented
    // by 4 columns.
    indentOptions.CONTINUATION_INDENT_SIZE = 4;
    commonSettings.LINE_COMMENT_AT_FIRST_COLUMN = false;
    commonSettings.LINE_COMMENT_ADD_SPACE = true;
    // Set for every settings object passed in, although the shared helper shows the enum wrap
    // option only on the TypeScript page.
    commonSettings.ENUM_CONSTANTS_WRAP = 5;
  }


  /**
   * Names of CommonCodeStyleSettings fields enabled on the spacing page. Each entry must match a
   * standard option name exactly; several of them are relabelled afterwards in
   * addJSOrTSCommonSettings, for example SPACE_WITHIN_BRACKETS and the method parentheses options.
   */
  public static final String[] STANDARD_SPACING_OPTIONS =
    new String[]{
      "SPACE_AFTER_COLON",
      "SPACE_AFTER_COMMA",
      "SPACE_AFTER_QUEST",
      "SPACE_AROUND_ADDITIVE_OPERATORS",
      "SPACE_AROUND_ASSIGNMENT_OPERATORS",
      "SPACE_AROUND_BITWISE_OPERATORS",
      "SPACE_AROUND_BITWISE_OPERATORS",
      "SPACE_AROUND_EQUALITY_OPERATORS",
      "SPACE_AROUND_LOGICAL_OPERATORS",
      "SPACE_AROUND_MULTIPLICATIVE_OPERATORS",
      "SPACE_AROUND_RELATIONAL_OPERATORS",
      "SPACE_BEFORE_CATCH_LBRACE",
      "SPACE_BEFORE_COLON",
      "SPACE_BEFORE_COMMA",
      "SPACE_BEFORE_ELSE_LBRACE",
      "SPACE_BEFORE_FINALLY_LBRACE",
      "SPACE_BEFORE_FOR_LBRACE",
      "SPACE_BEFORE_FOR_PARENTHESES",
      "SPACE_BEFORE_IF_LBRACE",
      "SPACE_BEFORE_IF_PARENTHESES",
      "SPACE_BEFORE_METHOD_CALL_PARENTHESES",
      "SPACE_BEFORE_METHOD_LBRACE",
      "SPACE_BEFORE_METHOD_PARENTHESES",
      "SPACE_BEFORE_QUEST",
      "SPACE_BEFORE_SEMICOLON",
      "SPACE_BEFORE_SWITCH_LBRACE",
      "SPACE_BEFORE_SWITCH_PARENTHESES",
      "SPACE_BEFORE_TRY_LBRACE",
      "SPACE_BEFORE_TYPE",
      "SPACE_BEFORE_WHILE_LBRACE",
      "SPACE_BEFORE_WHILE_PARENTHESES",
      "SPACE_WITHIN_CATCH_PARENTHESES",
      "SPACE_WITHIN_FOR_PARENTHESES",
      "SPACE_WITHIN_IF_PARENTHESES",
      "SPACE_WITHIN_METHOD_CALL_PARENTHESES",
      "SPACE_WITHIN_METHOD_PARENTHESES",
      "SPACE_WITHIN_SWITCH_PARENTHESES",
      "SPACE_WITHIN_WHILE_PARENTHESES",
      "SPACE_WITHIN_PARENTHESES",
      "SPACE_WITHIN_BRACKETS",
      "SPACE_BEFORE_CATCH_PARENTHESES",
      "SPACE_AROUND_SHIFT_OPERATORS",
      "SPACE_AROUND_UNARY_OPERATOR",
      "SPACE_BEFORE_DO_LBRACE",
      "SPACE_BEFORE_WHILE_KEYWORD",
      "SPACE_BEFORE_ELSE_KEYWORD",
      "SPACE_BEFORE_CATCH_KEYWORD",
      "SPACE_BEFORE_FINALLY_KEYWORD"
    };

  /**
   * The standard blank line fields shown for JavaScript. BLANK_LINES_AROUND_METHOD is among them
   * and is relabelled; the function counterpart is a custom field added next to it.
   */
  public static final String[] STANDARD_BLANK_LINES_OPTIONS =
    new String[]{
      "KEEP_BLANK_LINES_IN_CODE",
      "BLANK_LINES_AFTER_IMPORTS",
      "BLANK_LINES_AROUND_FIELD",
      "BLANK_LINES_AROUND_METHOD",
      "BLANK_LINES_AROUND_CLASS"
    };

  /**
   * The standard fields for the wrapping and braces page. For the TypeScript settings class, the
   * helper uses this list with ENUM_CONSTANTS_WRAP appended. Entries renamed in the helper, such
   * as METHOD_BRACE_STYLE and ARRAY_INITIALIZER_WRAP, must stay in this list for their renames to
   * have a visible option.
   */
  public static final String[] STANDARD_WRAPPING_OPTIONS =
    new String[]{
      "RIGHT_MARGIN",
      "WRAP_ON_TYPING",
      "KEEP_LINE_BREAKS",
      "KEEP_FIRST_COLUMN_COMMENT",
      "KEEP_SIMPLE_BLOCKS_IN_ONE_LINE",
      "KEEP_SIMPLE_METHODS_IN_ONE_LINE",
      "BRACE_STYLE",
      "METHOD_BRACE_STYLE",
      "METHOD_PARAMETERS_WRAP",
      "METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE",
      "METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE",
      "ALIGN_MULTILINE_PARAMETERS",
      "CALL_PARAMETERS_WRAP",
      "CALL_PARAMETERS_LPAREN_ON_NEXT_LINE",
      "CALL_PARAMETERS_RPAREN_ON_NEXT_LINE",
      "ALIGN_MULTILINE_PARAMETERS_IN_CALLS",
      "METHOD_CALL_CHAIN_WRAP",
      "ALIGN_MULTILINE_CHAINED_METHODS",
      "PREFER_PARAMETERS_WRAP",
      "IF_BRACE_FORCE",
      "ELSE_ON_NEW_LINE",
      "FOR_STATEMENT_WRAP",
      "ALIGN_MULTILINE_FOR",
      "FOR_STATEMENT_LPAREN_ON_NEXT_LINE",
      "FOR_STATEMENT_RPAREN_ON_NEXT_LINE",
      "FOR_BRACE_FORCE",
      "WHILE_BRACE_FORCE",
      "DOWHILE_BRACE_FORCE",
      "WHILE_ON_NEW_LINE",
      "INDENT_CASE_FROM_SWITCH",
      "CATCH_ON_NEW_LINE",
      "BINARY_OPERATION_WRAP",
      "BINARY_OPERATION_SIGN_ON_NEXT_LINE",
      "ALIGN_MULTILINE_BINARY_OPERATION",
      "PARENTHESES_EXPRESSION_LPAREN_WRAP",
      "PARENTHESES_EXPRESSION_RPAREN_WRAP",
      "ASSIGNMENT_WRAP",
      "PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE",
      "ALIGN_MULTILINE_TERNARY_OPERATION",
      "TERNARY_OPERATION_WRAP",
      "TERNARY_OPERATION_SIGNS_ON_NEXT_LINE",
      "ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION",
      "ARRAY_INITIALIZER_WRAP",
      "ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE",
      "ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE",
      "SPECIAL_ELSE_IF_TREATMENT",
      "FINALLY_ON_NEW_LINE",
      "WRAP_COMMENTS",
      "EXTENDS_LIST_WRAP",
      "ALIGN_MULTILINE_EXTENDS_LIST",
      "EXTENDS_KEYWORD_WRAP",
      "CLASS_BRACE_STYLE"
    };

  /**
   * Preview for pages without a dedicated sample. Its uneven indentation, missing spaces around =
   * and between ) and {, and single-line if and while bodies give the formatter plenty to change,
   * so most option toggles make a visible difference.
   */
  public static final String GENERAL_CODE_SAMPLE = "import {Component} from 'react'\n" +
                                                  "\n" +
                                                  "function foo(){\n" +
                                                  "  ct(a,b)\n" +
                                                  "\n" +
                                                  "\n" +
                                                  "  c0=c0+1\n" +
                                                  "   if (c0 >= 2)cl0.left=-100\n" +
                                                  "  TC=TC+1\n" +
                                                  "  if (Fm >= Fl){Fm=Fl}\n" +
                                                  "  while (TC != Bl){Bo+=1;x++}\n" +
                                                  "  if (Bo >= 1){\n" +
                                                  "   x=x-5\n" +
                                                  "   if (x >= 0){\n" +
                                                  "    if (s!=\"C\") return\n" +
                                                  "   }\n" +
                                                  "   if (x == 0){\n" +
                                                  "    if (x <= 0){\n" +
                                                  "     if (s!=\"C\"){\n" +
                                                  "      x=1\n" +
                                                  "     }else{\n" +
                                                  "      x=10\n" +
                                                  "     }\n" +
                                                  "    }\n" +
                                                  "   }\n" +
                                                  "   x=0\n" +
                                                  "   for (x1=0; x1<10; x1++) if (EX[x1] >= -50){x=1}\n" +
                                                  "   if (x == 0) B(\"a\",\"b\")\n" +
                                                  "  }\n" +
                                                  "}";

  /**
   * Wrapping preview. Its long var, call, chain and condition lines exceed the 40-column margin
   * that getRightMargin sets for this page, so the wrap options visibly break them. It also
   * carries a multi-line C-style comment for REFORMAT_C_STYLE_COMMENTS, aligned var and object
   * literal forms for the align options, and a long JSDoc line and trailing line comment for
   * WRAP_COMMENTS.
   */
  public static final String WRAPPING_CODE_SAMPLE = "import {Component} from 'react'\n" +
                                                   "import {Rx} from 'rxjs/Observable'\n" +
                                                   "import {property1, property2, property3} from './myModule.js'\n" +
                                                   "\n" +
                                                   "class Foo extends BarComponent implements BazService, QuuxProvider {\n" +
                                                   "}\n" +
                                                   "\n" +
                                                   "function buzz() { return 0; }\n" +
                                                   "var x = 1, y = 2, foregroundColor = 'transparent', highlightColor = 'lime', font = 'Arial';\n" +
                                                   "/*\n" +
                                                   " Multiline\n" +
                                                   "   C-style\n" +
                                                   "     Comment\n" +
                                                   " */\n" +
                                                   "var myLink  = {img: \"btn.gif\"},\n" +
                                                   "    local   = true,\n" +
                                                   "    initial = -1;\n" +
                                                   "width = 400\n" +
                                                   "height = 300\n" +
                                                   "\n" +
                                                   "var foo = {\n" +
                                                   "    numbers:['one', 'two', 'three', 'four', 'five', 'six'],\n" +
                                                   "    data : {a:{id: 123, type: \"String\", isAvailable: true},\n" +
                                                   "b:{id: 456, type:\"Int\"}},\n" +
                                                   "// fBar : function (x,y);\n" +
                                                   "    fOne:function(a, b, c, d, e, f, g, h) {\n" +
                                                   "        var x = a + b + c + d + e + f + g + h;\n" +
                                                   "        fTwo(a, b, c, fThree(d, e, f, g, h));\n" +
                                                   "        var z = a == 'Some string' ? 'yes' : 'no';\n" +
                                                   "        z = a == 10 ? 'yes' : 'no';\n" +
                                                   "        var colors = ['red', 'green', 'blue', 'black', 'white', 'gray'];\n" +
                                                   "        for (j = 0; j < 2; j ++) i = a;" +
                                                   "        for (var i = 0; i < colors.length; i++)\n" +
                                                   "             var colorString = this.numbers[i];\n" +
                                                   "    },\n" +
                                                   "\n" +
                                                   " chainedCallSample: function(a,b,c,d,e,f) {\n" +
                                                   "        chainRoot.firstCall(a,b,c,d,e,f,g).secondCall(a,b,c,d).thirdCall(a,b,c,d).fourthCall().q(a).r(a,b).s();\n" +
                                                   "        chainRoot.x().y()\n" +
                                                   "        .z();" +
                                                   "     },\n" +
                                                   " callArgumentsSample: function () {\n" +
                                                   "    this.fTwo(\"one\", \"two\", \"three\", \"four\");\n" +
                                                   "    this.fThree({\n" +
                                                   "      strA: 'a',\n" +
                                                   "      strB: 'b',\n" +
                                                   "      strC: 'c',\n" +
                                                   "      strD: 'd'\n" +
                                                   "    }, 'strE');\n" +
                                                   "    [1, 2, 3].reduce(function (previousValue, currentValue) {\n" +
                                                   "      return previousValue + currentValue;\n" +
                                                   "    }, 10);\n" +
                                                   "  },\n" +
                                                   "    /**\n" +
                                                   "     * Function JSDoc. Long lines can be wrapped with 'Comments'/'Wrap at right margin' option\n" +
                                                   "     * @param {string} a Parameter A description.\n" +
                                                   "     * @param {string} b Parameter B description. Can extend beyond the right margin.\n" +
                                                   "     */\n" +
                                                   "    fTwo:function(a, b, c, d) {\n" +
                                                   "        foo(a, b, c, d); // Line comment which can be wrapped if long.\n" +
                                                   "        if (true)\n" +
                                                   "            return c;\n" +
                                                   "        if (a == 'one' && (b == 'two' || c == 'three')) {\n" +
                                                   "            return a + b + c + d;\n" +
                                                   "        } else return strD;\n" +
                                                   "        if (a == 'one') {\n" +
                                                   "            return 1;\n" +
                                                   "        }\n" +
                                                   "        else if(a == 'two') {\n" +
                                                   "            return 2;\n" +
                                                   "        }\n" +
                                                   "        var number = -10;\n" +
                                                   "        while (x < 0) {\n" +
                                                   "            number = number + 1;\n" +
                                                   "        }\n" +
                                                   "        do {\n" +
                                                   "            number = number + 1;\n" +
                                                   "        } while (number < 10);\n" +
                                                   "        return d;\n" +
                                                   "    },\n" +
                                                   "\n" +
                                                   "    fThree:function({strA, strB, strC, strD}, strE) {\n" +
                                                   "        var number = prompt(\"Enter a number:\", 0);\n" +
                                                   "        switch (number) {\n" +
                                                   "            case 0 :\n" +
                                                   "                alert(\"Zero\");\n" +
                                                   "                break;\n" +
                                                   "            case 1:\n" +
                                                   "                alert(\"One\");\n" +
                                                   "                break;\n" +
                                                   "        }\n" +
                                                   "        try {\n" +
                                                   "            a[2]= 10;\n" +
                                                   "        }\n" +
                                                   "        catch(e) {\n" +
                                                   "            alert(\"Failure: \" + e.message);\n" +
                                                   "        }\n" +
                                                   "        return strA + strB + strC + strD + strE;\n" +
                                                   "    }\n" +
                                                   "};";

  /**
   * Blank line preview. The two empty lines inside bar exercise KEEP_BLANK_LINES_IN_CODE, the
   * imports exercise BLANK_LINES_AFTER_IMPORTS, and the fields, methods and nested function hello
   * exercise the around-field, around-method and around-function counts.
   */
  public static final String BLANK_LINES_CODE_SAMPLE = "/**\n" +
                                                      " * This is a sample file\n" +
                                                      " */\n" +
                                                      "import {Component} from 'React'\n" +
                                                      "import {add, subtract} from 'utils';\n" +
                                                      "class Foo {\n" +
                                                      "    field1 = 1;\n" +
                                                      "    field2 = 2;\n" +
                                                      "    foo() {\n" +
                                                      "        console.log('foo')\n" +
                                                      "    }\n" +
                                                      "    static bar() {\n" +
                                                      "        function hello(n) {\n" +
                                                      "            console.log('hello ' + n)\n" +
                                                      "        }\n" +
                                                      "        var x = 1;\n" +
                                                      "\n" +
                                                      "\n" +
                                                      "        while (x < 10) {\n" +
                                                      "            hello(x)\n" +
                                                      "        }\n" +
                                                      "    }\n" +
                                                      "}";

  /**
   * Used only in the spacing preview, where it comes before SIMPLE_SPACING_CODE_SAMPLE. Each
   * construct matches a custom spacing option: import braces, arrow functions, template literal
   * placeholders, the generator star in function * and yield *, and the rest element ...rest.
   */
  private static final String ES6_SPACING_CODE_SAMPLE = "import {Component} from 'react'\n" +
                                                       "export class Greeter {\n" +
                                                       "    greetNTimes(to, {from, times}) {\n" +
                                                       "        return range(times).map(item => this.greet(to, from))\n" +
                                                       "    }\n" +
                                                       "}\n" +
                                                       "\n" +
                                                       "export class ConsoleGreeter extends Greeter {\n" +
                                                       "    greet(to, from) {\n" +
                                                       "        return `Hello, ${to} from ${from.join(',')}`\n" +
                                                       "    }\n" +
                                                       "}\n" +
                                                       "\n" +
                                                       "export class ReactGreeter extends Greeter {\n" +
                                                       "    greet(to, from) {\n" +
                                                       "        return (<div className=\"greeting\">\n" +
                                                       "            Hello, {to} from\n" +
                                                       "            {from.map(name => <Name>{name}</Name>)}\n" +
                                                       "        </div>)\n" +
                                                       "    }\n" +
                                                       "}\n" +
                                                       "\n" +
                                                       "new ConsoleGreeter().greetNTimes('World', {name: ['Webstorm'], times: 3})\n" +
                                                       "function *fibonacci(current = 1, next = 1) {\n" +
                                                       "    yield current;\n" +
                                                       "    yield *fibonacci(next, current + next);\n" +
                                                       "}\n" +
                                                       "\n" +
                                                       "let [first, second, ...rest] = take(fibonacci(), 10)\n";

  /**
   * Second half of the spacing preview. It covers the classic statement spacing options (if, for,
   * while, switch, try, catch, finally and do), property colons in {0:"zero"}, array brackets in
   * [0,1,2], unary not in !i, the async arrow parentheses, and the shift and bitwise operators in
   * (j << 2) & 4.
   */
  public static final String SIMPLE_SPACING_CODE_SAMPLE = "function foo(x,y,z) {\n" +
                                                         "    var i = 0;\n" +
                                                         "    var x = {0:\"zero\",1:\"one\"};\n" +
                                                         "    var a = [0,1,2];\n" +
                                                         "    var foo = function () {}\n" +
                                                         "    var asyncFoo = async (x, y, z) => { }\n" +
                                                         "    var v = x.map( s => s.length );\n" +
                                                         "    if (!i > 10) {\n" +
                                                         "        for (var j = 0; j < 10; j++) {\n" +
                                                         "            switch (j) {\n" +
                                                         "                case 0:\n" +
                                                         "                    value = \"zero\";\n" +
                                                         "                    break;\n" +
                                                         "                case 1:\n" +
                                                         "                    value = \"one\";\n" +
                                                         "                    break;\n" +
                                                         "            }\n" +
                                                         "            var c = j > 5 ? \"GT 5\" : \"LE 5\";\n" +
                                                         "        }\n" +
                                                         "    } else {\n" +
                                                         "        var j = 0;\n" +
                                                         "        try {\n" +
                                                         "            while (j < 10) {\n" +
                                                         "                if (i == j || j > 5) {\n" +
                                                         "                    a[j] = i + j * 12;\n" +
                                                         "                }\n" +
                                                         "                i = (j << 2) & 4;\n" +
                                                         "                j++;\n" +
                                                         "            }\n" +
                                                         "            do {\n" +
                                                         "                j--;\n" +
                                                         "            } while (j > 0)\n" +
                                                         "        } catch (e) {\n" +
                                                         "            alert(\"Failure: \" + e.message);\n" +
                                                         "        } finally {\n" +
                                                         "            reset(a,i);\n" +
                                                         "        }\n" +
                                                         "    }\n" +
                                                         "}";
  /**
   * Indent preview. Call arguments spread over several lines, a nested object literal, and a
   * chained .secondCall() on its own line show the continuation indent set in doCustomizeDefaults
   * alongside the regular indent.
   */
  public static final String INDENTS_CODE_SAMPLE = "foo(\n" +
                                                   "        \"demo\",\n" +
                                                   "        {\n" +
                                                   "            title:\"Demo\",\n" +
                                                   "            width:100\n" +
                                                   "        },\n" +
                                                   "        function() {\n" +
                                                   "            object.firstCall({\n" +
                                                   "            a:'a',\n" +
                                                   "            b:'b'})\n" +
                                                   "            .secondCall();\n" +
                                                   "        }\n" +
                                                   ");";

  /**
   * Creates a new JavaScript indent editor on every call, passing null to its constructor; the
   * result is what the indents page shows in place of the framework's plain editor.
   */
  @Override
  @Nullable
  public IndentOptionsEditor getIndentOptionsEditor() {
    return new JSIndentOptionsEditor(null);
  }


  /**
   * Provides the object that custom options refer to. Field names such as
   * SPACE_BEFORE_CLASS_LBRACE and OBJECT_LITERAL_WRAP, passed with JSCodeStyleSettings.class
   * above, are resolved against this class, and a new instance is created for each
   * CodeStyleSettings given.
   */
  @Override
  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return new JSCodeStyleSettings(settings);
  }

  /**
   * Creates the settings page component from the saved settings and the editable model settings. A
   * new configurable is built on each call, and the argument order is passed through unchanged.
   */
  @NotNull
  @Override
  public CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings baseSettings, @NotNull CodeStyleSettings modelSettings) {
    return new JSCodeStyleConfigurable(baseSettings, modelSettings);
  }

  /**
   * Only the wrapping page narrows the preview margin. For example, the var line in
   * WRAPPING_CODE_SAMPLE with five declarations is about 90 characters, more than twice the
   * 40-column limit, so every wrap option has something to act on. All other pages use the
   * inherited margin.
   */
  @Override
  public int getRightMargin(@NotNull SettingsType settingsType) {
    if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      return 40;
    }
    return super.getRightMargin(settingsType);
  }

  /**
   * Group name shared by the four Flow spacing options in addFlowSpecificSettings. It is read from
   * the bundle on each call, and marked as a UI label for localization checks.
   */
  @NlsContexts.Label
  public static String getFlowCategoryName() {
    return JavaScriptBundle.message("js.spaces.in.flow.category");
  }

  /**
   * Tells the framework that JavaScript uses the common KEEP_LINE_BREAKS field, which
   * STANDARD_WRAPPING_OPTIONS shows on the wrapping page, rather than a language-specific field of
   * its own.
   */
  @Override
  public boolean usesCommonKeepLineBreaks() {
    return true;
  }
}
