// Stand-in for the host platform's ExpandableTextField: a one-line field whose text the user can expand to several lines (plain Swing: a text field).
package com.intellij.ui.components.fields;

import com.intellij.util.Function;
import com.intellij.util.execution.ParametersListUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExpandableTextField extends ExtendableTextField {
  public ExpandableTextField() {
    this(ParametersListUtil.DEFAULT_LINE_PARSER, ParametersListUtil.DEFAULT_LINE_JOINER);
  }

  public ExpandableTextField(@NotNull Function<? super String, ? extends List<String>> lineParser,
                             @NotNull Function<? super List<String>, String> lineJoiner) {
  }
}
