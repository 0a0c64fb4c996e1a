package com.intellij.lang.javascript.linter;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

import org.jetbrains.annotations.NotNull;

/**
 * Matches files against a linter's glob pattern of the files it checks (the java.nio glob syntax).
 */
public final class GlobPatternUtil {
  private GlobPatternUtil() {
  }

  /**
   * Whether the file's path under the project's folder (its whole path for a file outside it) matches the pattern;
   * a pattern that starts with any folders ("**" and a slash) also matches a file in no folder.
   */
  public static boolean isFileMatchingGlobPattern(@NotNull Project project, @NotNull String pattern, @NotNull VirtualFile file) {
    String basePath = project.getBasePath();
    String relativePath = basePath != null ? FileUtil.getRelativePath(basePath, file.getPath(), '/') : null;
    Path path = Path.of(relativePath != null && !relativePath.startsWith("../") ? relativePath : file.getPath());
    if (matches(pattern, path)) return true;
    return pattern.startsWith("**/") && matches(pattern.substring("**/".length()), path);
  }

  private static boolean matches(@NotNull String pattern, @NotNull Path path) {
    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
    return matcher.matches(path);
  }
}
