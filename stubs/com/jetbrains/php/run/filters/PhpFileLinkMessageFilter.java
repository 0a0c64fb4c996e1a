// Stand-in for the PHP plug-in's PhpFileLinkMessageFilter: finds a PHP file path with a line number in a console line.
package com.jetbrains.php.run.filters;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhpFileLinkMessageFilter {
  /** "<file>.php:<n>", "<file>.php(<n>)" or "<file>.php on line <n>". */
  private static final Pattern FILE_WITH_LINE = Pattern.compile("(\\S+\\.php)(?::| on line |\\()(\\d+)");

  private final Project project;
  private final PhpPathMapper pathMapper;

  public PhpFileLinkMessageFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    this.project = project;
    this.pathMapper = pathMapper;
  }

  /**
   * The range of the first file path with a line number in the line (offsets within the line), or null when it has none.
   */
  public @Nullable Filter.Result applyRawFilterWithLineNumber(@NotNull String line) {
    Matcher matcher = FILE_WITH_LINE.matcher(line);
    return matcher.find() ? new Filter.Result(matcher.start(), matcher.end(), null) : null;
  }
}
