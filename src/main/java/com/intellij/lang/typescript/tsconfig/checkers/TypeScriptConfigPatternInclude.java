package com.intellij.lang.typescript.tsconfig.checkers;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The "include"/"exclude" globs of a tsconfig, as tsc reads them: paths relative to the config directory,
 * {@code *} and {@code ?} within one path segment, {@code **}{@code /} for any directories; a pattern whose
 * last segment has no extension and no wildcard names a directory. Without "files" and "include" the whole
 * config directory is included; nothing under node_modules and the other library folders is. Only TypeScript sources (and JavaScript ones with allowJs) are included by pattern.
 */
public class TypeScriptConfigPatternInclude extends TypeScriptConfigIncludeBase {
  private static final String[] TS_EXTENSIONS = {".ts", ".tsx", ".mts", ".cts"};
  private static final String[] JS_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs"};

  private final NotNullLazyValue<List<Pattern>> myIncludes = NotNullLazyValue.lazy(() -> {
    Collection<String> patterns = myConfig.getIncludePatterns();
    if (!myConfig.hasIncludesList() && !myConfig.hasFilesList()) patterns = List.of("**/*");
    return toRegExps(patterns, false);
  });
  private final NotNullLazyValue<List<Pattern>> myExcludes =
    NotNullLazyValue.lazy(() -> toRegExps(myConfig.getExcludePatterns(), true));

  public TypeScriptConfigPatternInclude(@NotNull TypeScriptConfig config) {
    super(config);
  }

  @Override
  public boolean accept(@NotNull VirtualFile file) {
    return isFromFilesList(file) || isIncludedFile(file, true);
  }

  public boolean isIncludedFile(@NotNull VirtualFile file, boolean checkExclude) {
    if (file.isDirectory() || !hasSourceExtension(file.getName())) return false;
    String path = VfsUtilCore.getRelativePath(file, myConfigDirectory, '/');
    if (path == null || isInLibraryDirectory(path)) return false;
    if (myIncludes.getValue().stream().noneMatch(p -> p.matcher(path).matches())) return false;
    return !checkExclude || myExcludes.getValue().stream().noneMatch(p -> p.matcher(path).matches());
  }

  /**
   * As tsc's wildcards, include patterns never enter node_modules, bower_components or jspm_packages.
   */
  private static boolean isInLibraryDirectory(@NotNull String path) {
    for (String segment : path.split("/")) {
      if (TypeScriptConfig.DEFAULT_EXCLUDE_VALUES.contains(segment)) return true;
    }
    return false;
  }

  private boolean hasSourceExtension(@NotNull String name) {
    for (String extension : TS_EXTENSIONS) {
      if (name.endsWith(extension)) return true;
    }
    if (myConfig.allowJs()) {
      for (String extension : JS_EXTENSIONS) {
        if (name.endsWith(extension)) return true;
      }
    }
    return false;
  }

  /**
   * An exclude pattern also covers everything under the directories it matches.
   */
  @NotNull
  private List<Pattern> toRegExps(@NotNull Collection<String> patterns, boolean exclude) {
    List<Pattern> result = new ArrayList<>();
    String configPath = myConfigDirectory.getPath();
    for (String pattern : patterns) {
      String glob = pattern.replace('\\', '/');
      if (glob.startsWith(configPath + "/")) glob = glob.substring(configPath.length() + 1);
      while (glob.startsWith("./")) glob = glob.substring(2);
      if (glob.endsWith("/")) glob = glob.substring(0, glob.length() - 1);
      String lastSegment = glob.substring(glob.lastIndexOf('/') + 1);
      boolean directory = exclude || !lastSegment.contains(".") && !lastSegment.contains("*") && !lastSegment.contains("?");
      StringBuilder regExp = new StringBuilder();
      for (int i = 0; i < glob.length(); i++) {
        char c = glob.charAt(i);
        if (glob.startsWith("**/", i)) {
          regExp.append("(?:[^/]+/)*");
          i += 2;
        }
        else if (c == '*') {
          regExp.append("[^/]*");
        }
        else if (c == '?') {
          regExp.append("[^/]");
        }
        else {
          regExp.append(Pattern.quote(String.valueOf(c)));
        }
      }
      if (directory) regExp.append("(?:/.*)?");
      result.add(Pattern.compile(regExp.toString()));
    }
    return result;
  }
}
