// Stand-in for the host platform's LogicalPosition: a line and column in a document.
package com.intellij.openapi.editor;

public class LogicalPosition implements Comparable<LogicalPosition> {
  public final int line;
  public final int column;

  /**
   * Negative lines and columns are kept here, while the platform class throws
   * IllegalArgumentException for them.
   */
  public LogicalPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  @Override
  public int compareTo(LogicalPosition position) {
    return line != position.line ? Integer.compare(line, position.line) : Integer.compare(column, position.column);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LogicalPosition && ((LogicalPosition)o).line == line && ((LogicalPosition)o).column == column;
  }

  @Override
  public int hashCode() {
    return 29 * line + column;
  }

  @Override
  public String toString() {
    return "LogicalPosition: (" + line + ", " + column + ")";
  }
}
