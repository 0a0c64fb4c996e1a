// Stand-in for the host platform's CommonCodeStyleSettings: a language's code style; the host's defaults here, no settings pages.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.Nullable;

public class CommonCodeStyleSettings {
  public static final int DO_NOT_WRAP = 0x00;
  public static final int WRAP_AS_NEEDED = 0x01;
  public static final int WRAP_ALWAYS = 0x02;
  public static final int WRAP_ON_EVERY_ITEM = 0x04;

  public static final int END_OF_LINE = 1;
  public static final int NEXT_LINE = 2;
  public static final int NEXT_LINE_SHIFTED = 3;
  public static final int NEXT_LINE_SHIFTED2 = 4;
  public static final int NEXT_LINE_IF_WRAPPED = 5;

  public boolean LINE_COMMENT_AT_FIRST_COLUMN = true;
  public boolean LINE_COMMENT_ADD_SPACE = false;
  public int ENUM_CONSTANTS_WRAP = DO_NOT_WRAP;

  public int CALL_PARAMETERS_WRAP = DO_NOT_WRAP;
  public int METHOD_PARAMETERS_WRAP = DO_NOT_WRAP;
  public boolean SPACE_BEFORE_COMMA = false;
  public boolean SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
  public boolean SPACE_BEFORE_IF_PARENTHESES = true;
  public boolean SPACE_BEFORE_WHILE_PARENTHESES = true;
  public boolean SPACE_BEFORE_FOR_PARENTHESES = true;
  public boolean SPACE_BEFORE_CATCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_SWITCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_METHOD_CALL_PARENTHESES = false;
  public boolean SPACE_WITHIN_IF_PARENTHESES = false;
  public boolean SPACE_WITHIN_WHILE_PARENTHESES = false;
  public boolean SPACE_WITHIN_FOR_PARENTHESES = false;
  public boolean SPACE_WITHIN_CATCH_PARENTHESES = false;
  public boolean SPACE_WITHIN_SWITCH_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_CALL_PARENTHESES = false;

  private final @Nullable Language myLanguage;
  private final IndentOptions myIndentOptions = new IndentOptions();

  public CommonCodeStyleSettings(@Nullable Language language) {
    myLanguage = language;
  }

  public @Nullable Language getLanguage() {
    return myLanguage;
  }

  /**
   * This stub never returns null, since each instance makes its own IndentOptions; the platform's
   * returns null until indent options have been initialised for the language.
   */
  public @Nullable IndentOptions getIndentOptions() {
    return myIndentOptions;
  }

  /** Sizes of indents, in columns. */
  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER = false;
  }
}
