package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for path mappings ("paths" in tsconfig.json) and their star patterns.
 */
public final class JSPathMappingsUtil {

  private JSPathMappingsUtil() {
  }

  @NotNull
  public static String getPatternOrMappingWithoutStar(@NotNull String patternOrMapping) {
    return StringUtil.trimEnd(patternOrMapping, "*");
  }

  /** Whether the path is absolute on any platform ({@code /a}, {@code C:/a}). */
  /** "@app/*": a pattern (or mapping) whose only star ends it. */
  public static boolean isPatternOrMappingEndsWithStar(@NotNull String patternOrMapping) {
    return patternOrMapping.endsWith("*") && patternOrMapping.indexOf('*') == patternOrMapping.length() - 1;
  }

  public static boolean isAbsolutePath(@NotNull String path) {
    return FileUtil.isAbsolutePlatformIndependent(path);
  }

  /**
   * The path resolved against the base folder (a tsconfig's folder or its baseUrl), with "." and ".." folded; an absolute
   * path is taken as it is. Wildcards pass through unchanged.
   */
  @NotNull
  public static String getStringPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull String basePath, @NotNull String path) {
    if (isAbsolutePath(path)) return FileUtil.toCanonicalPath(path, '/');
    return FileUtil.toCanonicalPath(StringUtil.trimEnd(basePath.replace('\\', '/'), "/") + "/" + path, '/');
  }

  /** The path resolved against the base directory, as {@link #getStringPathRelativeBaseUrlOrSelfIfAbsolute(String, String)}. */
  @NotNull
  public static String getStringPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull VirtualFile base, @NotNull String path) {
    return getStringPathRelativeBaseUrlOrSelfIfAbsolute(base.getPath(), path);
  }

  /** The file at a config option's path: relative to the config directory, or absolute; null where none is. */
  @Nullable
  public static VirtualFile getRelativeOrAbsoluteFilePath(@Nullable String path, @NotNull VirtualFile configDirectory) {
    return path == null ? null : getPathRelativeBaseUrlOrSelfIfAbsolute(configDirectory, path);
  }

  /** The file at the path resolved against the base directory, as {@link #getStringPathRelativeBaseUrlOrSelfIfAbsolute(String, String)}; null where none is. */
  @Nullable
  public static VirtualFile getPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull VirtualFile base, @NotNull String path) {
    return base.getFileSystem().findFileByPath(getStringPathRelativeBaseUrlOrSelfIfAbsolute(base, path));
  }

  /**
   * The paths a module name maps to: the mappings of the substitution whose pattern matches the name most closely,
   * each with its star replaced by the part of the name the pattern's star stands for. Empty where no pattern matches.
   */
  @NotNull
  public static List<String> substituteMappings(@NotNull String moduleName, @NotNull Collection<? extends JSModulePathSubstitution> substitutions) {
    Pair<JSModulePattern, String> match = findMaxElementByPaths(moduleName, new ArrayList<>(substitutions));
    if (match == null) return List.of();
    return getMappings((JSModulePathSubstitution)match.first, match.second, false);
  }

  /**
   * The mappings of the substitution with their star replaced by the matched text; with [exactOnly], only the
   * mappings without a star.
   */
  @NotNull
  public static List<String> getMappings(@NotNull JSModulePathSubstitution substitution, @NotNull String matched, boolean exactOnly) {
    List<String> result = new ArrayList<>();
    for (String mapping : substitution.getMappings()) {
      if (mapping.contains("*")) {
        if (!exactOnly) result.add(mapping.replace("*", matched));
      }
      else {
        result.add(mapping);
      }
    }
    return result;
  }

  /** The mappings resolved against the base directory, each followed by the text. */
  @NotNull
  public static List<String> getPathForExactReferences(@NotNull VirtualFile base, @NotNull String text, @NotNull Collection<String> mappings) {
    List<String> result = new ArrayList<>();
    for (String mapping : mappings) {
      result.add(getStringPathRelativeBaseUrlOrSelfIfAbsolute(base, mapping + text));
    }
    return result;
  }

  /** The mapping with its star replaced by the text the star matched (nothing where none). */
  @NotNull
  public static String replaceStarForMapping(@NotNull String mapping, @Nullable String matchedStar) {
    return mapping.replace("*", matchedStar == null ? "" : matchedStar);
  }

  /** A module name pattern of the text; with [canStartWith], a name may also merely start with it. */
  @NotNull
  public static JSModulePattern createPatternForString(@NotNull String pattern, boolean canStartWith) {
    return new JSModulePattern() {
      @Override
      public @NotNull String getPattern() {
        return pattern;
      }

      @Override
      public boolean canStartWith() {
        return canStartWith;
      }

      @Override
      public String toString() {
        return pattern;
      }
    };
  }

  /**
   * The pattern that matches the name most closely, with the part of the name its star stands for: a pattern without a
   * star matches the name itself (or, where it may, a name starting with it; the rest is then the part); a pattern with a
   * star ({@code foo/*.css}) matches names with its prefix and suffix, and the longest prefix wins. Null where none matches.
   */
  @Nullable
  public static <T extends JSModulePattern> Pair<T, String> findMaxElementByPaths(@NotNull String name, @NotNull List<? extends T> patterns) {
    Pair<T, String> best = null;
    int bestPrefixLength = -1;
    for (T modulePattern : patterns) {
      String pattern = modulePattern.getPattern();
      int star = pattern.indexOf('*');
      String prefix;
      String matched;
      if (star < 0) {
        if (name.equals(pattern)) {
          return Pair.create(modulePattern, "");
        }
        if (!modulePattern.canStartWith() || !name.startsWith(pattern)) continue;
        prefix = pattern;
        matched = name.substring(pattern.length());
      }
      else {
        prefix = pattern.substring(0, star);
        String suffix = pattern.substring(star + 1);
        if (name.length() < prefix.length() + suffix.length() || !name.startsWith(prefix) || !name.endsWith(suffix)) continue;
        matched = name.substring(prefix.length(), name.length() - suffix.length());
      }
      if (prefix.length() > bestPrefixLength) {
        bestPrefixLength = prefix.length();
        best = Pair.create(modulePattern, matched);
      }
    }
    return best;
  }
}
