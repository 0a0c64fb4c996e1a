// Stand-in for the host platform's PatternBasedFileHyperlinkRawDataFinder: the file positions of the first format whose pattern matches the line.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PatternBasedFileHyperlinkRawDataFinder implements FileHyperlinkRawDataFinder {
  private final PatternHyperlinkFormat[] myLinkFormats;

  public PatternBasedFileHyperlinkRawDataFinder(PatternHyperlinkFormat @NotNull ... linkFormats) {
    myLinkFormats = linkFormats;
  }

  /**
   * Line and column come back counted from 0 (-1 when the line holds none); the link runs from the path to the end of
   * the last part found.
   */
  @Override
  public @NotNull List<FileHyperlinkRawData> find(@NotNull String line) {
    for (PatternHyperlinkFormat format : myLinkFormats) {
      Matcher matcher = format.getPattern().matcher(line);
      List<FileHyperlinkRawData> result = new ArrayList<>();
      while (matcher.find()) {
        FileHyperlinkRawData data = toRawData(matcher, format);
        if (data != null) result.add(data);
      }
      if (!result.isEmpty()) return result;
    }
    return List.of();
  }

  private static FileHyperlinkRawData toRawData(@NotNull Matcher matcher, @NotNull PatternHyperlinkFormat format) {
    PatternHyperlinkPart[] parts = format.getLinkParts();
    String path = null;
    int documentLine = -1;
    int documentColumn = -1;
    int start = -1;
    int end = -1;
    for (int i = 0; i < parts.length && i < matcher.groupCount(); i++) {
      int group = i + 1;
      String value = matcher.group(group);
      if (value == null) continue;
      switch (parts[i]) {
        case PATH -> {
          path = value;
          start = matcher.start(group);
        }
        case LINE -> documentLine = toDocumentNumber(value, format.isZeroBasedLine());
        case COLUMN -> documentColumn = toDocumentNumber(value, format.isZeroBasedColumn());
      }
      end = Math.max(end, matcher.end(group));
    }
    if (path == null) return null;
    return new FileHyperlinkRawData(path, documentLine, documentColumn, start, end);
  }

  /** The number in the group (a separator before the digits, as in ":12", is skipped), counted from 0. */
  private static int toDocumentNumber(@NotNull String value, boolean zeroBased) {
    String digits = value.replaceFirst("^\\D+", "");
    try {
      int number = Integer.parseInt(digits);
      return zeroBased ? number : number - 1;
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }
}
