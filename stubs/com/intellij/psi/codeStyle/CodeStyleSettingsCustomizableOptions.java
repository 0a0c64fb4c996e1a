// Stand-in for the host platform's CodeStyleSettingsCustomizableOptions: the group names and choice labels of the code style pages.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public final class CodeStyleSettingsCustomizableOptions {
  private static final CodeStyleSettingsCustomizableOptions INSTANCE = new CodeStyleSettingsCustomizableOptions();

  /**
   * These are fixed English labels in this stub, while the host platform takes them from its
   * message bundle, so they follow the IDE's language.
   */
  public final String SPACES_AROUND_OPERATORS = "Around operators";
  public final String SPACES_BEFORE_PARENTHESES = "Before parentheses";
  public final String SPACES_BEFORE_LEFT_BRACE = "Before left brace";
  public final String SPACES_WITHIN = "Within";
  public final String SPACES_OTHER = "Other";
  public final String BLANK_LINES = "Blank lines";
  public final String WRAPPING_BRACES = "Braces placement";
  public final String WRAPPING_COMMENTS = "Comments";
  public final String WRAPPING_CALL_CHAIN = "Chained method calls";

  public final String[] WRAP_OPTIONS = {"Do not wrap", "Wrap if long", "Chop down if long", "Wrap always"};
  public final String[] BRACE_PLACEMENT_OPTIONS = {
    "End of line", "Next line if wrapped", "Next line", "Next line shifted", "Next line, each shifted"
  };

  public static @NotNull CodeStyleSettingsCustomizableOptions getInstance() {
    return INSTANCE;
  }
}
