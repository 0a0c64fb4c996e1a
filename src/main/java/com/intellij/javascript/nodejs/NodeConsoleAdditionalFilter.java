package com.intellij.javascript.nodejs;

import com.intellij.execution.filters.AbstractFileHyperlinkFilter;
import com.intellij.execution.filters.FileHyperlinkRawData;
import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternHyperlinkFormat;
import com.intellij.execution.filters.PatternHyperlinkPart;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links the file positions Node.js prints on a line of their own, such as the {@code /path/app.js:12} line above
 * the source excerpt of an uncaught error; relative paths are taken from the working directory.
 */
public class NodeConsoleAdditionalFilter extends AbstractFileHyperlinkFilter implements DumbAware {
  private static final PatternBasedFileHyperlinkRawDataFinder FINDER = new PatternBasedFileHyperlinkRawDataFinder(
    new PatternHyperlinkFormat(
      Pattern.compile("^\\s*(?:file://)?(\\S.*?\\.[cm]?[jt]sx?):(\\d+)(?::(\\d+))?\\s*$"),
      false, false,
      PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN
    )
  );
  private static final Pattern WSL_MOUNTED_DRIVE = Pattern.compile("^/mnt/([a-zA-Z])(/.*)?$");

  public NodeConsoleAdditionalFilter(@NotNull Project project, @Nullable File workingDirectory) {
    super(project, workingDirectory != null ? workingDirectory.getAbsolutePath() : null);
  }

  @Override
  public @NotNull List<FileHyperlinkRawData> parse(@NotNull String line) {
    return FINDER.find(line);
  }

  @Override
  public @Nullable VirtualFile findFile(@NotNull String filePath) {
    return super.findFile(convertWslPath(filePath));
  }

  /**
   * On Windows, a path that Node.js in WSL prints for a Windows drive ({@code /mnt/c/app.js}) becomes the drive's
   * path ({@code C:/app.js}); other paths stay as they are.
   */
  public static @NotNull String convertWslPath(@NotNull String filePath) {
    if (!SystemInfo.isWindows) {
      return filePath;
    }
    Matcher matcher = WSL_MOUNTED_DRIVE.matcher(filePath);
    if (!matcher.matches()) {
      return filePath;
    }
    String rest = matcher.group(2);
    return matcher.group(1).toUpperCase() + ":" + (rest != null ? rest : "/");
  }
}
