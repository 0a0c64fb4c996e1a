/*
 * Describes one problem reported against a file position: a line, column, optional path and
 * message, plus a string category that the default getSeverity maps to an editor highlight
 * severity. Only position and description must be implemented. Category defaults to error, and
 * tooltip and highlight type default to null.
 */
package com.intellij.lang.javascript.integration;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSAnnotationError {
  String ERROR_CATEGORY = "error";
  String WARNING_CATEGORY = "warning";
  String INFO_CATEGORY = "info";
  String SUGGESTION_CATEGORY = "suggestion";
  String HIDE_CATEGORY = "hide";

  int getLine();
  int getColumn();
  @Nullable String getAbsoluteFilePath();

  @InspectionMessage
  @NotNull
  String getDescription();

  @NotNull
  default HighlightSeverity getSeverity() {
    String category = getCategory();
    if (category == null) return HighlightSeverity.ERROR;

    // A null category is handled before the switch, and any unrecognised string falls to ERROR.
    // "hide" gives INFORMATION, the same as "info".
    HighlightSeverity severity = switch (category) {
      case WARNING_CATEGORY -> HighlightSeverity.WARNING;
      case SUGGESTION_CATEGORY -> HighlightSeverity.WEAK_WARNING;
      case INFO_CATEGORY, HIDE_CATEGORY -> HighlightSeverity.INFORMATION;
      default -> HighlightSeverity.ERROR;
    };
    return severity;
  }

  @Nullable
  @NlsContexts.Tooltip
  default String getTooltipText() {
    return null;
  }

  @Nullable
  default String getCategory() {
    return ERROR_CATEGORY;
  }

  @Nullable
  default ProblemHighlightType getHighlightType() {
    return null;
  }
}
