// Stand-in for the C/C++ plug-in's CMakeOutputFilter: links the "file:line" places in CMake's output to the file.
package com.jetbrains.cidr.cpp.cmake.console;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMakeOutputFilter implements Filter {
  public enum MessageType { ERROR, WARNING }

  private static final Pattern LOCATION = Pattern.compile("(?:^|\\s)([^\\s:]+):(\\d+)");

  private final Project myProject;
  private final CidrToolEnvironment myEnvironment;
  private final Path myBaseDir;

  public CMakeOutputFilter(@NotNull Project project, @NotNull CidrToolEnvironment environment, @NotNull Path baseDir) {
    myProject = project;
    myEnvironment = environment;
    myBaseDir = baseDir;
  }

  /** The kind of a CMake message line; null for lines that start no message. */
  protected @Nullable MessageType getMessageType(@NotNull String line) {
    if (line.startsWith("CMake Error")) return MessageType.ERROR;
    if (line.startsWith("CMake Warning") || line.startsWith("CMake Deprecation Warning")) return MessageType.WARNING;
    return null;
  }

  /** A link for the first "file:line" place of the line (the file taken from the base folder) when the file exists. */
  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    Matcher matcher = LOCATION.matcher(line);
    if (!matcher.find()) return null;
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(myBaseDir.resolve(matcher.group(1)));
    if (file == null) return null;
    int lineStart = entireLength - line.length();
    OpenFileHyperlinkInfo link = new OpenFileHyperlinkInfo(myProject, file, Integer.parseInt(matcher.group(2)) - 1);
    return new Result(List.of(new ResultItem(lineStart + matcher.start(1), lineStart + matcher.end(2), link)));
  }

  protected void dimHighlighting() {
  }
}
