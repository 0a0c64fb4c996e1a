// Stand-in for the PHP plug-in's SymfonyErrorLogMessageFilter: finds an error or critical entry of a Symfony (Monolog) log line.
package com.jetbrains.php.run.filters;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SymfonyErrorLogMessageFilter {
  /** "[<date>] <channel>.ERROR|CRITICAL|ALERT|EMERGENCY: <message>". */
  private static final Pattern ERROR_ENTRY =
    Pattern.compile("^\\[[^\\]]+\\]\\s+[\\w.-]+\\.(ERROR|CRITICAL|ALERT|EMERGENCY):\\s+(.+)$");

  private final Project project;
  private final PhpPathMapper pathMapper;

  public SymfonyErrorLogMessageFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    this.project = project;
    this.pathMapper = pathMapper;
  }

  /**
   * The range of the message of an error entry (offsets within the line), or null when the line is no error entry.
   */
  public @Nullable Filter.Result applyFilter(@NotNull String line) {
    Matcher matcher = ERROR_ENTRY.matcher(line.stripTrailing());
    return matcher.find() ? new Filter.Result(matcher.start(2), matcher.end(2), null) : null;
  }
}
