// Stand-in for the host platform's CodeStyleSettingsCustomizable: the options a language shows on its code style pages.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the brace-placement and wrap choices, as CommonCodeStyleSettings constants, and the
 * anchor, indent and commenter option names that a language's code style page uses; the show,
 * rename and move calls do nothing here.
 */
public interface CodeStyleSettingsCustomizable {
  int[] BRACE_PLACEMENT_VALUES = {
    CommonCodeStyleSettings.END_OF_LINE,
    CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED,
    CommonCodeStyleSettings.NEXT_LINE,
    CommonCodeStyleSettings.NEXT_LINE_SHIFTED,
    CommonCodeStyleSettings.NEXT_LINE_SHIFTED2
  };

  int[] WRAP_VALUES = {
    CommonCodeStyleSettings.DO_NOT_WRAP,
    CommonCodeStyleSettings.WRAP_AS_NEEDED,
    CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM,
    CommonCodeStyleSettings.WRAP_ALWAYS
  };

  enum OptionAnchor {NONE, BEFORE, AFTER}

  enum IndentOption {
    INDENT_SIZE,
    CONTINUATION_INDENT_SIZE,
    TAB_SIZE,
    USE_TAB_CHARACTER,
    KEEP_INDENTS_ON_EMPTY_LINES
  }

  enum CommenterOption {
    LINE_COMMENT_ADD_SPACE,
    LINE_COMMENT_ADD_SPACE_ON_REFORMAT,
    LINE_COMMENT_AT_FIRST_COLUMN,
    BLOCK_COMMENT_AT_FIRST_COLUMN,
    BLOCK_COMMENT_ADD_SPACE
  }

  default void showStandardOptions(String... optionNames) {
  }

  default void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass,
                                @NotNull String fieldName,
                                @NotNull String title,
                                @Nullable String groupName,
                                Object... options) {
  }

  default void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass,
                                @NotNull String fieldName,
                                @NotNull String title,
                                @Nullable String groupName,
                                @Nullable OptionAnchor anchor,
                                @Nullable String anchorFieldName,
                                Object... options) {
  }

  default void renameStandardOption(@NotNull String fieldName, @NotNull String newTitle) {
  }

  default void moveStandardOption(@NotNull String fieldName, @NotNull String newGroup) {
  }
}
