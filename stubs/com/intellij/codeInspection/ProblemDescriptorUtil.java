// Stand-in for the host platform's ProblemDescriptorUtil: how a problem's highlight type and severity are drawn.
package com.intellij.codeInspection;

import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.lang.annotation.HighlightSeverity;
import org.jetbrains.annotations.NotNull;

public final class ProblemDescriptorUtil {
  private ProblemDescriptorUtil() {
  }

  /** The fixed kinds keep their own severity; the others are drawn by the severity they are given. */
  public static @NotNull HighlightInfoType getHighlightInfoType(@NotNull ProblemHighlightType highlightType,
                                                                @NotNull HighlightSeverity severity,
                                                                @NotNull SeverityRegistrar severityRegistrar) {
    return switch (highlightType) {
      case GENERIC_ERROR, ERROR -> HighlightInfoType.ERROR;
      case WARNING -> HighlightInfoType.WARNING;
      case WEAK_WARNING -> HighlightInfoType.WEAK_WARNING;
      case INFORMATION -> HighlightInfoType.INFORMATION;
      default -> severityRegistrar.compare(severity, HighlightSeverity.ERROR) >= 0 ? HighlightInfoType.ERROR
               : severityRegistrar.compare(severity, HighlightSeverity.WARNING) >= 0 ? HighlightInfoType.WARNING
               : severityRegistrar.compare(severity, HighlightSeverity.WEAK_WARNING) >= 0 ? HighlightInfoType.WEAK_WARNING
               : HighlightInfoType.INFORMATION;
    };
  }
}
