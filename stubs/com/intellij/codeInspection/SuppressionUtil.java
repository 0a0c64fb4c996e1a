// Stand-in for the host platform's SuppressionUtil: the "noinspection" comment text that suppresses inspections by id.
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public final class SuppressionUtil {
  public static final String SUPPRESS_INSPECTIONS_TAG_NAME = "noinspection";
  /** The id that suppresses every inspection. */
  public static final String ALL = "ALL";
  /** A comment's text after its delimiters: the tag, then the ids separated by commas; group 1 is the id list. */
  public static final Pattern SUPPRESS_IN_LINE_COMMENT_PATTERN =
    Pattern.compile("\\s*" + SUPPRESS_INSPECTIONS_TAG_NAME + "\\s+([a-zA-Z_0-9.-]+(\\s*,\\s*[a-zA-Z_0-9.-]+)*)\\s*\\w*");

  private SuppressionUtil() {
  }

  public static boolean isInspectionToolIdMentioned(@NotNull String inspectionsList, @NotNull String inspectionToolID) {
    for (String id : inspectionsList.split("[, ]")) {
      String trimmed = id.trim();
      if (trimmed.equals(inspectionToolID) || trimmed.equals(ALL)) return true;
    }
    return false;
  }
}
