/*
 * Holds one tsserver diagnostic as an error that the JavaScript annotation code can place and
 * highlight. buildAnnotation turns an entry of a diagnostics response into one, shifting positions
 * to 0-based. The public constructor makes a whole-file error instead. getDescription puts the
 * reporting source in front of the text, and getHighlightType maps the error code to a highlight
 * style, or to null for any other code.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.javascript.integration.JSAnnotationRangeError;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * An error the TypeScript service reported for a file: tsserver's 1-based line and offset become 0-based; an error of the whole
 * file (a missing config, a file the main file does not reach) has no position (-1) and no code (-1).
 */
public class TypeScriptLanguageServiceAnnotationResult implements JSAnnotationRangeError {
  private final @NotNull String myDescription;
  private final @Nullable String myPath;
  private final int myLine;
  private final int myColumn;
  private final int myEndLine;
  private final int myEndColumn;
  private final int myErrorCode;
  private final @Nullable String myCategory;
  private final @Nullable String mySource;

  public TypeScriptLanguageServiceAnnotationResult(@NotNull String description, @Nullable String path) {
    // Whole-file errors take the error category and no source, so getDescription returns their
    // text unchanged.
    this(description, path, -1, -1, -1, -1, -1, ERROR_CATEGORY, null);
  }

  private TypeScriptLanguageServiceAnnotationResult(@NotNull String description, @Nullable String path, int line, int column,
                                                    int endLine, int endColumn, int errorCode, @Nullable String category,
                                                    @Nullable String source) {
    myDescription = description;
    myPath = path;
    myLine = line;
    myColumn = column;
    myEndLine = endLine;
    myEndColumn = endColumn;
    myErrorCode = errorCode;
    myCategory = category;
    mySource = source;
  }

  public static @NotNull TypeScriptLanguageServiceAnnotationResult buildAnnotation(@NotNull Project project,
                                                                                   @Nullable String fileName,
                                                                                   @NotNull TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics diagnostic,
                                                                                   @Nullable LanguageServiceInfo languageServiceInfo) {
    TypeScriptResponseCommon.Location start = diagnostic.start;
    // A diagnostic without an end collapses to its start, giving an empty range rather than none.
    // When the start is missing too, all four positions are -1.
    TypeScriptResponseCommon.Location end = diagnostic.end != null ? diagnostic.end : start;
    return new TypeScriptLanguageServiceAnnotationResult(StringUtil.notNullize(diagnostic.text), fileName,
                                                         start != null ? start.line - 1 : -1, start != null ? start.offset - 1 : -1,
                                                         end != null ? end.line - 1 : -1, end != null ? end.offset - 1 : -1,
                                                         diagnostic.code, diagnostic.category, diagnostic.source);
  }

  /**
   * Unused declarations show like unused symbols, uses of deprecated declarations struck out; other errors as their category says.
   */
  public static @Nullable ProblemHighlightType getHighlightingTypeByCode(@NotNull String description, int code, @Nullable String category) {
    // Only the code decides here, and every code outside the two groups yields null.
    return switch (code) {
      case 6133, 6138, 6192, 6196, 6198, 6199, 6205 -> ProblemHighlightType.LIKE_UNUSED_SYMBOL;
      case 6385, 6386, 6387 -> ProblemHighlightType.LIKE_DEPRECATED;
      default -> null;
    };
  }

  public int getErrorCode() {
    return myErrorCode;
  }

  public @Nullable String getSource() {
    return mySource;
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  public int getColumn() {
    return myColumn;
  }

  @Override
  public int getEndLine() {
    return myEndLine;
  }

  @Override
  public int getEndColumn() {
    return myEndColumn;
  }

  @Override
  public @Nullable String getAbsoluteFilePath() {
    return myPath;
  }

  @Override
  public @NotNull String getDescription() {
    // Example: source "lint" and text "Unexpected any" give "lint: Unexpected any". equals still
    // compares the raw text and the source separately.
    return mySource != null ? mySource + ": " + myDescription : myDescription;
  }

  @Override
  public @Nullable String getCategory() {
    return myCategory;
  }

  @Override
  public @Nullable ProblemHighlightType getHighlightType() {
    // The prefixed description is passed along, but the choice of style rests on the error code
    // alone.
    return getHighlightingTypeByCode(getDescription(), myErrorCode, myCategory);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypeScriptLanguageServiceAnnotationResult other)) return false;
    // Every field takes part, so two errors at the same place that differ only in category or
    // source stay distinct.
    return myLine == other.myLine && myColumn == other.myColumn && myEndLine == other.myEndLine && myEndColumn == other.myEndColumn &&
           myErrorCode == other.myErrorCode && myDescription.equals(other.myDescription) && Objects.equals(myPath, other.myPath) &&
           Objects.equals(myCategory, other.myCategory) && Objects.equals(mySource, other.mySource);
  }

  @Override
  public int hashCode() {
    // Hashes a subset of the fields that equals compares, so equal errors always hash alike.
    // Errors that differ only in end position, category or source just land in the same bucket.
    return Objects.hash(myDescription, myPath, myLine, myColumn, myErrorCode);
  }
}
