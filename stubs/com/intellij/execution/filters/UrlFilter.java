// Stand-in for the host platform's UrlFilter: turns URLs in console text into hyperlinks that open them.
package com.intellij.execution.filters;

import com.intellij.ide.browsers.OpenUrlHyperlinkInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFilter implements Filter {
  private static final Pattern URL_PATTERN =
    Pattern.compile("\\b(?:https?|ftp|file)://[-A-Za-z0-9+$&@#/%?=~_|!:,.;()\\[\\]']*[-A-Za-z0-9+$&@#/%=~_|]");

  public UrlFilter() {
  }

  /** A filter for a project's console; the project plays no part here. */
  public UrlFilter(@Nullable com.intellij.openapi.project.Project project) {
  }

  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    Matcher matcher = URL_PATTERN.matcher(line);
    int lineStart = entireLength - line.length();
    while (matcher.find()) {
      items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(), new OpenUrlHyperlinkInfo(matcher.group())));
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
