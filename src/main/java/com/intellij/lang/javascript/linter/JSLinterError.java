package com.intellij.lang.javascript.linter;

import com.intellij.lang.annotation.HighlightSeverity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One problem a linter reports: its place (1-based line and column; the end is -1 where the linter gives none),
 * text, rule and severity.
 */
public class JSLinterError {
  private final int myLine;
  private final int myColumn;
  private final int myEndLine;
  private final int myEndColumn;
  private final @NotNull String myDescription;
  private final @Nullable String myCode;
  private final @NotNull HighlightSeverity mySeverity;

  public JSLinterError(int line, int column, int endLine, int endColumn,
                       @NotNull String description, @Nullable String code, @NotNull HighlightSeverity severity) {
    myLine = line;
    myColumn = column;
    myEndLine = endLine;
    myEndColumn = endColumn;
    myDescription = description;
    myCode = code;
    mySeverity = severity;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  public int getEndLine() {
    return myEndLine;
  }

  public int getEndColumn() {
    return myEndColumn;
  }

  public @NotNull String getDescription() {
    return myDescription;
  }

  /**
   * The rule that reported the problem, or null.
   */
  public @Nullable String getCode() {
    return myCode;
  }

  public @NotNull HighlightSeverity getSeverity() {
    return mySeverity;
  }
}
