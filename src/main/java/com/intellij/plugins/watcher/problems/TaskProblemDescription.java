/*
 * Holds one problem found in task output as an immutable value: a file path, a line, a column and
 * a message, any of which may be null when the matching pattern had no group for it. equals and
 * hashCode cover all four fields with null-aware comparison, so descriptions built from identical
 * matches are equal and behave as one key in hashed collections.
 */
package com.intellij.plugins.watcher.problems;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.ComparatorUtil;

import org.jetbrains.annotations.Nullable;

public class TaskProblemDescription {
  @Nullable
  @NlsSafe
  private final String myPath;
  /**
   * TaskProblemFinder stores line and column here after converting them through the output
   * settings, not as raw text.
   */
  @Nullable private final Integer myLine;
  @Nullable private final Integer myColumn;
  @Nullable
  @NlsSafe
  private final String myMessage;

  public TaskProblemDescription(@Nullable @NlsSafe String path, @Nullable Integer line, @Nullable Integer column, @Nullable @NlsSafe String message) {
    myPath = path;
    myLine = line;
    myColumn = column;
    myMessage = message;
  }

  @Nullable
  @NlsSafe
  public String getPath() {
    return myPath;
  }

  @Nullable
  public Integer getLine() {
    return myLine;
  }

  @Nullable
  public Integer getColumn() {
    return myColumn;
  }

  @Nullable
  @NlsSafe
  public String getMessage() {
    return myMessage;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TaskProblemDescription that = (TaskProblemDescription)o;

    // equalsNullable treats two nulls as equal, so two descriptions that both lack a column still
    // compare equal.
    if (!ComparatorUtil.equalsNullable(myColumn, that.myColumn)) return false;
    if (!ComparatorUtil.equalsNullable(myLine, that.myLine)) return false;
    if (!ComparatorUtil.equalsNullable(myMessage, that.myMessage)) return false;
    if (!ComparatorUtil.equalsNullable(myPath, that.myPath)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A null field adds 0, which keeps hashCode consistent with the null-aware equals.
    int result = myPath != null ? myPath.hashCode() : 0;
    result = 31 * result + (myLine != null ? myLine.hashCode() : 0);
    result = 31 * result + (myColumn != null ? myColumn.hashCode() : 0);
    result = 31 * result + (myMessage != null ? myMessage.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "(" +
           "myPath='" + myPath + '\'' +
           ", myLine=" + myLine +
           ", myColumn=" + myColumn +
           ", myMessage='" + myMessage + '\'' +
           ')';
  }
}
