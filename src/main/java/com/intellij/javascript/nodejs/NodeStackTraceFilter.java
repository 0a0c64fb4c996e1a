/*
 * Turns Node.js console output into clickable file links. parse hands each line to a shared finder
 * that first tries two stack-frame regexes and, when neither matches, falls back to a hand-written
 * scan for a Babel-style "SyntaxError: path: ... (line:col)" message. Each reported path is then
 * resolved by findFile. It strips a file URL prefix, maps an absolute path to a local one when a
 * non-local interpreter ran the code, and converts WSL paths. It then asks the superclass lookup
 * and finally tries a Node core module with the same base name.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.filters.AbstractFileHyperlinkFilter;
import com.intellij.execution.filters.FileHyperlinkRawData;
import com.intellij.execution.filters.FileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternHyperlinkFormat;
import com.intellij.execution.filters.PatternHyperlinkPart;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeStackTraceFilter extends AbstractFileHyperlinkFilter implements DumbAware {
  public static final FileHyperlinkRawDataFinder FINDER = new NodeStacktraceFinder();
  private final NodeCoreLibraryManager myCoreLibraryManager;
  /**
   * Not final: assigned only by the String-plus-target-run constructor after its chained call;
   * when it stays null, findFile skips target path conversion.
   */
  private NodeTargetRun myTargetRun;

  public NodeStackTraceFilter(@NotNull Project project) {
    // The cast selects the String overload; a bare null would be ambiguous among the File, String
    // and VirtualFile overloads.
    this(project, (String)null);
  }

  /**
   * {@code baseDir} MUST be a local path - otherwise {@link #findFile} can't find the files.
   */
  public NodeStackTraceFilter(@NotNull Project project, @Nullable File baseDir) {
    this(project, baseDir != null ? baseDir.getAbsolutePath() : null);
  }

  /**
   * {@code baseDir} MUST be a local path - otherwise {@link #findFile} can't find the files.
   */
  public NodeStackTraceFilter(@NotNull Project project, @Nullable File baseDir, @Nullable NodeTargetRun targetRun) {
    this(project, baseDir != null ? baseDir.getAbsolutePath() : null, targetRun);
  }

  /**
   * {@code baseDir} MUST be a local path - otherwise {@link #findFile} can't find the files.
   */
  public NodeStackTraceFilter(@NotNull Project project, @Nullable String baseDir) {
    this(project, findDir(baseDir));
  }

  /**
   * {@code baseDir} MUST be a local path - otherwise {@link #findFile} can't find the files.
   */
  public NodeStackTraceFilter(@NotNull Project project, @Nullable String baseDir, @Nullable NodeTargetRun targetRun) {
    // The VirtualFile constructor has no target run parameter, so the run is stored only after
    // delegation returns.
    this(project, findDir(baseDir));
    myTargetRun = targetRun;
  }

  public NodeStackTraceFilter(@NotNull Project project, @Nullable VirtualFile baseDir) {
    super(project, baseDir);
    // Used only as the last-resort lookup in findFile.
    myCoreLibraryManager = NodeCoreLibraryManager.getInstance(project);
  }

  @NotNull
  @Override
  public List<FileHyperlinkRawData> parse(@NotNull String line) {
    return FINDER.find(line);
  }

  @Nullable
  @Override
  public VirtualFile findFile(@NotNull String filePath) {
    // The prefix is stripped before any target conversion, so a path printed as a file URL is
    // converted too.
    filePath = StringUtil.trimStart(filePath, "file://");
    // Conversion applies only to absolute Unix-style paths, such as "/app/index.js", printed by a
    // run whose interpreter is not local.
    if (myTargetRun != null && !(myTargetRun.getInterpreter() instanceof NodeJsLocalInterpreter) &&
        filePath.startsWith("/")) {
      try {
        // A timeout or execution failure is swallowed below, leaving the unconverted path for the
        // later steps.
        filePath = Objects.requireNonNull(myTargetRun.convertTargetPathToLocal(filePath).blockingGet(0));
      }
      catch (TimeoutException | ExecutionException ignored) {
      }
    }
    filePath = NodeConsoleAdditionalFilter.convertWslPath(filePath);
    // If the superclass finds nothing, the core module lookup below gets a chance.
    VirtualFile file = super.findFile(filePath);
    if (file == null) {
      // For a path such as "fs.js" this looks up the core module "fs".
      file = myCoreLibraryManager.findCoreModuleFileByName(FileUtilRt.getNameWithoutExtension(filePath));
    }
    return file;
  }

  private static class NodeStacktraceFinder
    implements FileHyperlinkRawDataFinder {

    private static final String BABEL_SYNTAX_ERROR = "SyntaxError:";

    private static final PatternBasedFileHyperlinkRawDataFinder PATTERN_FINDER = new PatternBasedFileHyperlinkRawDataFinder(
      new PatternHyperlinkFormat(
        Pattern.compile("^(?:\\s*>>)?\\s*at\\s+(.+?):(\\d+)(?::(\\d+))?\\s*$"),
        false, false,
        PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN
      ),
      new PatternHyperlinkFormat(
        Pattern.compile("^(?:\\s*>>)?\\s*at\\s+.*\\((.+?):(\\d+)(?::(\\d+))?\\)\\s*$"),
        false, false,
        PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN
      )
    );

    @Override
    @NotNull
    public List<FileHyperlinkRawData> find(@NotNull String line) {
      List<FileHyperlinkRawData> result = PATTERN_FINDER.find(line);
      // Regex matches take precedence; the Babel scan runs only when both patterns found nothing.
      if (!result.isEmpty()) {
        return result;
      }
      FileHyperlinkRawData data = parseAsBabelError(line);
      // A null result becomes an empty list.
      return ContainerUtil.createMaybeSingletonList(data);
    }

    /**
     * Babel processor or any other AST-related tool
     * can output errors in the following format:
     * {@code Module build failed: SyntaxError: myfile.js: Erroring postion (20:30)}
     */
    @Nullable
    private static FileHyperlinkRawData parseAsBabelError(@NotNull String line) {
      int syntaxErrorInd = line.indexOf(BABEL_SYNTAX_ERROR);
      if (syntaxErrorInd == -1) {
        return null;
      }
      // "SyntaxError:" must start the line or follow whitespace, so a word such as
      // "MySyntaxError:" is rejected.
      if (syntaxErrorInd > 0 && !Character.isWhitespace(line.charAt(syntaxErrorInd - 1))) {
        return null;
      }
      int pathStartInd = syntaxErrorInd + BABEL_SYNTAX_ERROR.length();
      while (pathStartInd < line.length() && Character.isWhitespace(line.charAt(pathStartInd))) {
        pathStartInd++;
      }
      // Searching from one past the path start means the path has at least one character. For
      // "Module build failed: SyntaxError: myfile.js: Bad (20:30)" this finds the ": " right after
      // "myfile.js".
      int pathEndInd = line.indexOf(": ", pathStartInd + 1);
      if (pathEndInd == -1) {
        return null;
      }
      while (pathEndInd > 0 && Character.isWhitespace(line.charAt(pathEndInd - 1))) {
        pathEndInd--;
      }

      // The position is read backwards from the last ")": in the example, "30" is the column and
      // the ":" before it leads to line "20".
      int columnEndInd = line.lastIndexOf(')');
      if (columnEndInd == -1) {
        return null;
      }
      int columnStartInd = findNumberStartInd(line, columnEndInd);
      if (columnStartInd == -1) {
        return null;
      }
      int lineEndInd = columnStartInd - 1;
      if (lineEndInd < 0 || line.charAt(lineEndInd) != ':') {
        return null;
      }
      int lineStartInd = findNumberStartInd(line, lineEndInd);
      if (lineStartInd == -1) {
        return null;
      }

      int lineNumber = parseNumber(line, lineStartInd, lineEndInd);
      int columnNumber = parseNumber(line, columnStartInd, columnEndInd);
      // Zero or unparsable (-1) numbers reject the line. Numbers are stored zero-based (20:30
      // becomes 19, 29), and the link spans from the path start to just past ")".
      if (lineNumber > 0 && columnNumber > 0) {
        return new FileHyperlinkRawData(line.substring(pathStartInd, pathEndInd), lineNumber - 1, columnNumber - 1,
                                        pathStartInd, columnEndInd + 1);
      }
      return null;
    }

    /**
     * Returns the index of the first digit in the run ending just before digitEndInd, or -1 when
     * that preceding character is not a digit or digitEndInd is 0.
     */
    private static int findNumberStartInd(@NotNull String line, int digitEndInd) {
      int digitStartInd = digitEndInd - 1;
      if (digitStartInd >= 0 && Character.isDigit(line.charAt(digitStartInd))) {
        while (digitStartInd > 0 && Character.isDigit(line.charAt(digitStartInd - 1))) {
          digitStartInd--;
        }
        return digitStartInd;
      }
      return -1;
    }

    /**
     * An invalid range yields -1, and StringUtil.parseInt also falls back to -1 for text that is
     * not an int, such as a digit run too long to fit.
     */
    private static int parseNumber(@NotNull String line, int startInd, int endInd) {
      if (startInd >= 0 && startInd < endInd && endInd <= line.length()) {
        return StringUtil.parseInt(line.substring(startInd, endInd), -1);
      }
      return -1;
    }
  }
}
