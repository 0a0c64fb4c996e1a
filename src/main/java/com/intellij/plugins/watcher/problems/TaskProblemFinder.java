/*
 * Turns a user expression containing $FILE_PATH$, $LINE$, $COLUMN$ and $MESSAGE$ macros into a
 * regular expression, and turns matching lines of task output into TaskProblemDescription values.
 * The constructor swaps each macro for a capture group and works out each group's number from the
 * left-to-right order of the macros. findProblems builds one finder per filter, tries them in
 * order on each line, keeps the first match, and can fold indented following lines into the
 * message. getFilter uses the same pattern as a console filter that links the matched path to its
 * file.
 */
package com.intellij.plugins.watcher.problems;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.TaskRunnerImpl;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.tools.FilterInfo;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("RegExpRedundantEscape")
public class TaskProblemFinder {
  @NonNls public static final String FILE_PATH_MACROS = "$FILE_PATH$";
  @NonNls public static final String LINE_MACROS = "$LINE$";
  @NonNls public static final String COLUMN_MACROS = "$COLUMN$";
  @NonNls public static final String MESSAGE_MACROS = "$MESSAGE$";
  /**
   * The Windows form also accepts a drive prefix such as "C:" and allows spaces and parentheses in
   * the path.
   */
  @NonNls public static final String WIN_FILE_PATH_REGEXP = "((?:\\p{Alpha}\\:)?[0-9 a-z_A-Z()\\-\\\\./]+)";
  @NonNls public static final String FILE_PATH_REGEXP = "([0-9a-z_A-Z\\-\\\\./]+)";
  @NonNls public static final String MESSAGE_REGEXP = "(.*?)";
  /**
   * The possessive quantifier takes every digit without backtracking into the run.
   */
  public static final String NUMBER_REGEXP = "(\\d++)";

  private final Pattern myPattern;
  private final int myFileRegister;
  private final int myLineRegister;
  private final int myColumnRegister;
  private final int myMessageRegister;
  private final FwOutputSettings myOutputSettings;
  @NonNls private static final String FILE_STR = "file";
  @NonNls private static final String LINE_STR = "line";
  @NonNls private static final String COLUMN_STR = "column";
  @NonNls private static final String MESSAGE_STR = "message";

  public TaskProblemFinder(@NotNull String expression, @NotNull FwOutputSettings outputSettings) {
    this(expression, outputSettings, SystemInfo.isWindows);
  }

  public TaskProblemFinder(@NotNull String expression, @NotNull FwOutputSettings outputSettings, boolean isWindows) {
    myOutputSettings = outputSettings;
    // Each index is the macro's position in the original expression, or -1 when it is absent;
    // indexOf finds only the first occurrence.
    int fileRegister = expression.indexOf(FILE_PATH_MACROS);
    int lineRegister = expression.indexOf(LINE_MACROS);
    int columnRegister = expression.indexOf(COLUMN_MACROS);
    int messageRegister = expression.indexOf(MESSAGE_MACROS);

    // Ordered by position, so iterating the keys gives the macros left to right, which is the
    // order of their capture groups.
    TreeMap<Integer, String> positions = new TreeMap<>();
    if (fileRegister != -1) {
      String pathExpression = isWindows ? WIN_FILE_PATH_REGEXP : FILE_PATH_REGEXP;
      expression = StringUtil.replace(expression, FILE_PATH_MACROS, pathExpression);
      positions.put(fileRegister, FILE_STR);
    }
    if (lineRegister != -1) {
      expression = StringUtil.replace(expression, LINE_MACROS, NUMBER_REGEXP);
      positions.put(lineRegister, LINE_STR);
    }
    if (columnRegister != -1) {
      expression = StringUtil.replace(expression, COLUMN_MACROS, NUMBER_REGEXP);
      positions.put(columnRegister, COLUMN_STR);
    }
    if (messageRegister != -1) {
      expression = StringUtil.replace(expression, MESSAGE_MACROS, MESSAGE_REGEXP);
      positions.put(messageRegister, MESSAGE_STR);
    }

    // Each present register is overwritten with its group number, counting from 1, and absent ones
    // stay -1. For "$MESSAGE$ at $FILE_PATH$" the message becomes group 1 and the file group 2.
    // When the loop ends, registerCounter equals the number of macros present.
    int registerCounter = 0;
    for (Integer pos : positions.keySet()) {
      registerCounter++;
      String macroType = positions.get(pos);
      if (FILE_STR.equals(macroType)) {
        fileRegister = registerCounter;
      }
      else if (LINE_STR.equals(macroType)) {
        lineRegister = registerCounter;
      }
      else if (COLUMN_STR.equals(macroType)) {
        columnRegister = registerCounter;
      }
      else if (MESSAGE_STR.equals(macroType)) {
        messageRegister = registerCounter;
      }
    }

    myFileRegister = fileRegister;
    myLineRegister = lineRegister;
    myColumnRegister = columnRegister;
    myMessageRegister = messageRegister;

    // The message group is lazy, so anchoring keeps it tied to the line start when it comes first.
    // Appending $ when it comes last makes it reach the end of the line; for example "$FILE_PATH$:
    // $MESSAGE$" becomes "...: (.*?)$". With no macros the counter is 0 and the register is -1, so
    // neither applies.
    if (myMessageRegister == 1 && !expression.startsWith("^")) {
      expression = "^" + expression;
    }
    if (myMessageRegister == registerCounter && !expression.endsWith("$")) {
      expression += "$";
    }
    myPattern = Pattern.compile(expression);
  }

  public static List<TaskProblemDescription> findProblems(@NotNull List<String> lines, @NotNull TaskOptions taskOptions) {
    // The path regular expression follows the operating system the IDE runs on.
    return findProblems(lines, taskOptions.getOutputFilters(), taskOptions.getOutputSettings(), SystemInfo.isWindows);
  }

  public static List<TaskProblemDescription> findProblems(@NotNull List<String> lines,
                                                          FilterInfo @NotNull [] filters,
                                                          @NotNull FwOutputSettings outputSettings,
                                                          boolean isWindows) {
    List<TaskProblemDescription> result = new ArrayList<>();
    // The patterns are compiled again on every call, one finder per filter.
    TaskProblemFinder[] taskFinders = new TaskProblemFinder[filters.length];
    for (int i = 0; i < filters.length; i++) {
      taskFinders[i] = new TaskProblemFinder(filters[i].getRegExp(), outputSettings, isWindows);
    }

    ListIterator<String> lineIterator = lines.listIterator();
    while (lineIterator.hasNext()) {
      String line = lineIterator.next();
      // Only the first finder that matches a line is used, because of the break below.
      for (TaskProblemFinder taskFinder : taskFinders) {
        TaskProblemDescription description = taskFinder.find(line);
        if (description != null) {
          if (outputSettings.isMultilineMessage()) {
            // The shared iterator is passed so that continuation lines it consumes are not scanned
            // again as separate problems.
            result.add(createMultilineDescription(lineIterator, description));
          }
          else {
            result.add(description);
          }
          break;
        }
      }
    }
    return result;
  }

  @NotNull
  private static TaskProblemDescription createMultilineDescription(@NotNull ListIterator<String> lineIterator,
                                                                   @NotNull TaskProblemDescription description) {
    // Without a message there is nothing to extend, so the following lines stay in place for
    // scanning.
    if (description.getMessage() == null) {
      return description;
    }
    StringBuilder wholeMessage = new StringBuilder(description.getMessage());
    while (lineIterator.hasNext()) {
      String nextLine = lineIterator.next();
      // A continuation line must begin with two spaces and hold some non-space text, and it is
      // joined to the message with a newline.
      if (nextLine.startsWith("  ") && !StringUtil.isEmptyOrSpaces(nextLine)) {
        wholeMessage.append("\n").append(nextLine);
      }
      else {
        // Stepping back lets the outer loop's next() return this line again so it can be scanned
        // for a problem.
        lineIterator.previous();
        break;
      }
    }
    return new TaskProblemDescription(description.getPath(), description.getLine(), description.getColumn(), wholeMessage.toString());
  }

  @Nullable
  public TaskProblemDescription find(String text) {
    // Lines over 10000 characters are skipped, which bounds the regular expression work for each
    // line.
    if (text == null || text.length() > 10000) return null;
    Matcher matcher = myPattern.matcher(text);
    // find() rather than matches(), so an unanchored pattern can match anywhere within the line.
    if (matcher.find()) {
      return createResult(matcher);
    }
    return null;
  }

  private TaskProblemDescription createResult(Matcher matcher) {
    // Line and column are converted by the output settings' zero-based methods. A digit run too
    // large for an int, such as "99999999999", parses to null.
    Integer column = parseInt(getGroup(matcher, myColumnRegister));
    String path = getGroup(matcher, myFileRegister);
    Integer line = parseInt(getGroup(matcher, myLineRegister));
    String message = getGroup(matcher, myMessageRegister);
    return new TaskProblemDescription(
      path,
      line == null ? null :myOutputSettings.zeroBaseLine(line),
      column == null ? null : myOutputSettings.zeroBasedColumn(column),
      message);
  }

  private static Integer parseInt(@Nullable String group) {
    try {
      return group == null ? null : Integer.valueOf(group);
    }
    catch (NumberFormatException nfe) {
      return null;
    }
  }

  @Nullable
  private static String getGroup(Matcher matcher, int pos) {
    // This rejects -1 for an absent macro and any number beyond the pattern's groups, and a group
    // that took no part in the match also gives null.
    if (0 < pos && pos <= matcher.groupCount()) {
      return matcher.group(pos);
    }
    return null;
  }

  public Filter getFilter(@NotNull Project project,
                          @Nullable VirtualFile workingDir,
                          @NotNull VirtualFile currentFile
                          ) {
    // The filter captures the project and the lookup directories, and reuses this finder's pattern
    // and group numbers.
    return new Filter() {
      @Nullable
      @Override
      public Result applyFilter(@NotNull String line, int entireLength) {
        try {
          Matcher matcher = myPattern.matcher(line);
          if (!matcher.find()) return null;
          TaskProblemDescription description = createResult(matcher);
          return createFilterResult(line, matcher, description, entireLength);
        }
        catch (ProcessCanceledException pce) {
          // cancellation must propagate to the caller
          throw pce;
        }
      }

      private Result createFilterResult(String line, Matcher matcher, TaskProblemDescription description, int entireLength) {
        HyperlinkInfo hyperlink = createOpenFileHyperlink(description);
        // No range is highlighted when the path cannot be resolved to a file.
        if (hyperlink == null) return null;
        if (myFileRegister <= 0) return null;
        String pathInLine = matcher.group(myFileRegister);
        if (pathInLine == null) return null;
        // The offset turns a position in this line into a position in the whole text. With
        // entireLength 120 and a line of 40 characters the offset is 80, so a path group starting
        // at 5 is highlighted from 85.
        int offset = entireLength - line.length();
        // The start of the captured group locates the path even if the same text repeats earlier.
        int startIndex = offset + matcher.start(myFileRegister);
        return new Result(startIndex, startIndex + pathInLine.length(), hyperlink);
      }

      @Nullable
      private HyperlinkInfo createOpenFileHyperlink(TaskProblemDescription description) {
        VirtualFile file = TaskRunnerImpl.findFile(description, workingDir, currentFile);
        if (file == null) return null;
        // A missing line or column opens the file at 0, and present values are already converted
        // by the output settings.
        int line = ObjectUtils.notNull(description.getLine(), 0);
        int column = ObjectUtils.notNull(description.getColumn(), 0);
        return new OpenFileHyperlinkInfo(project, file, line, column);
      }
    };
  }
}
