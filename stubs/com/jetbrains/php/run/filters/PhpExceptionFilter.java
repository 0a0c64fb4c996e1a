// Stand-in for the PHP plug-in's PhpExceptionFilter: finds the header line of a PHP exception or error in console output.
package com.jetbrains.php.run.filters;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhpExceptionFilter {
  /** "[PHP Fatal error:  Uncaught ]Some\Namespace\FooException: message" or a bare exception class name on its line. */
  private static final Pattern EXCEPTION_HEADER =
    Pattern.compile("^(?:PHP )?(?:Fatal error:\\s+Uncaught\\s+)?([A-Za-z_\\\\][\\w\\\\]*(?:Exception|Error))(?::\\s|\\s*$)");

  private final Project project;
  private final PhpPathMapper pathMapper;

  public PhpExceptionFilter(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    this.project = project;
    this.pathMapper = pathMapper;
  }

  /**
   * The range of the exception class name when the line begins a PHP exception (offsets within the line), or null.
   */
  public @Nullable Filter.Result applyFilter(@NotNull String line) {
    Matcher matcher = EXCEPTION_HEADER.matcher(line);
    return matcher.find() ? new Filter.Result(matcher.start(1), matcher.end(1), null) : null;
  }
}
