/*
 * Immutable error record reported by a language service: message, optional tooltip, category and
 * file path, and a start and end position. The constructor takes 1-based lines and columns and
 * stores them 0-based, and the getters return the stored values unchanged. Equality and hashing
 * cover all eight fields, so two results match only when text, metadata and both positions are
 * identical.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.integration.JSAnnotationRangeError;
import com.intellij.openapi.util.NlsSafe;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceAnnotationResult implements JSAnnotationRangeError {
  /**
   * Stored 0-based; the constructor subtracts one from each of the four coordinates.
   */
  protected final int myColumn;
  protected final int myLine;
  protected final int myEndLine;
  protected final int myEndColumn;
  @NlsSafe
  @NotNull protected final String myErrorText;
  @NlsSafe
  @Nullable protected final String myTooltipText;
  @NlsSafe
  @Nullable protected final String myCategory;
  @NlsSafe
  @Nullable protected final String myFileAbsoluteSystemDependPath;

  @Override
  public int getColumn() {
    return myColumn;
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  @NotNull
  public String getDescription() {
    return myErrorText;
  }

  @Override
  @Nullable
  public String getTooltipText() {
    return myTooltipText;
  }

  @Override
  @Nullable
  public String getCategory() {
    return myCategory;
  }

  @Override
  @Nullable
  public String getAbsoluteFilePath() {
    return myFileAbsoluteSystemDependPath;
  }

  @Override
  public int getEndLine() {
    return myEndLine;
  }

  @Override
  public int getEndColumn() {
    return myEndColumn;
  }

  /**
   * Wraps a bare message with no tooltip, path or category into a one-element list; passing zeros
   * makes all four stored coordinates -1, one before the first line and column.
   */
  public static List<JSAnnotationError> buildError(String errorText) {
    return List.of(
      new JSLanguageServiceAnnotationResult(errorText, null, null, null, 0, 0, 0, 0
      ));
  }

  public JSLanguageServiceAnnotationResult(@NotNull String errorText,
                                           @Nullable String tooltipText,
                                           @Nullable String fileAbsolutePath,
                                           @Nullable String category,
                                           int line,
                                           int column,
                                           int lineEnd,
                                           int columnEnd) {
    myCategory = category;
    myColumn = column - 1;
    myLine = line - 1;
    myEndLine = lineEnd - 1;
    myEndColumn = columnEnd - 1;
    myErrorText = errorText;
    myTooltipText = tooltipText;
    myFileAbsoluteSystemDependPath = fileAbsolutePath;
  }

  @Override
  public String toString() {
    // The tooltip text is not part of this string, though it does take part in equals and
    // hashCode.
    return "JSLanguageCompilerResult{" +
           "myColumn=" +
           myColumn +
           ", myLine=" +
           myLine +
           ", myEndLine=" +
           myEndLine +
           ", myEndColumn=" +
           myEndColumn +
           ", myErrorText='" +
           myErrorText +
           '\'' +
           ", myCategory='" +
           myCategory +
           '\'' +
           ", myFileAbsoluteSystemDependPath='" +
           myFileAbsoluteSystemDependPath +
           '\'' +
           '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes rather than using instanceof means a subclass instance never equals a base
    // instance, even with the same field values.
    if (o == null || getClass() != o.getClass()) return false;
    JSLanguageServiceAnnotationResult result = (JSLanguageServiceAnnotationResult)o;
    return myColumn == result.myColumn &&
           myLine == result.myLine &&
           myEndLine == result.myEndLine &&
           myEndColumn == result.myEndColumn &&
           Objects.equals(myErrorText, result.myErrorText) &&
           Objects.equals(myTooltipText, result.myTooltipText) &&
           Objects.equals(myCategory, result.myCategory) &&
           Objects.equals(myFileAbsoluteSystemDependPath, result.myFileAbsoluteSystemDependPath);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields compared in equals, keeping the two consistent for use in sets and
    // maps.
    return Objects.hash(myColumn, myLine, myEndLine, myEndColumn, myErrorText, myTooltipText, myCategory, myFileAbsoluteSystemDependPath);
  }
}
