package com.intellij.plugins.watcher.problems;

/**
 * How a tool reports problems: whether its line and column numbers start at 1, and whether a message goes on over the
 * indented lines after it.
 */
public final class FwOutputSettings {
  public static final FwOutputSettings DEFAULT = new FwOutputSettings(true, true, false);

  private final boolean myOneBasedLine;
  private final boolean myOneBasedColumn;
  private final boolean myMultilineMessage;

  public FwOutputSettings(boolean oneBasedLine, boolean oneBasedColumn, boolean multilineMessage) {
    myOneBasedLine = oneBasedLine;
    myOneBasedColumn = oneBasedColumn;
    myMultilineMessage = multilineMessage;
  }

  public int zeroBaseLine(int line) {
    return myOneBasedLine ? line - 1 : line;
  }

  public int zeroBasedColumn(int column) {
    return myOneBasedColumn ? column - 1 : column;
  }

  public boolean isMultilineMessage() {
    return myMultilineMessage;
  }
}
