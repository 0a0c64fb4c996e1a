package com.intellij.lang.typescript.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the typings of a package the way TypeScript does: the "types"/"typings" path (or main when neither is set) goes
 * through the first "typesVersions" range that the TypeScript version in use matches.
 */
public final class TypeScriptTypingsMapper {
  private TypeScriptTypingsMapper() {
  }

  /**
   * The path of the package's declarations, relative to its folder. The "typesVersions" mapping is applied only when
   * a TypeScript version is found for the package folder (see {@link #detectTypeScriptVersion}).
   */
  public static @Nullable String substituteTypings(@Nullable String main,
                                                   @NotNull VirtualFile packageJson,
                                                   @NotNull PackageJsonData data,
                                                   boolean lookInParents) {
    String typings = data.getTypings();
    String path = trimDotSlash(typings != null ? typings : main);
    VirtualFile dir = packageJson.getParent();
    SemVer version = dir != null ? detectTypeScriptVersion(dir, lookInParents) : null;
    if (version == null) return path;
    JsonObject typesVersions = readTypesVersions(packageJson);
    if (typesVersions == null) return path;
    for (Map.Entry<String, JsonElement> entry : typesVersions.entrySet()) {
      if (!entry.getValue().isJsonObject() || !new TypeScriptRange(entry.getKey()).isMatched(version)) continue;
      // Only the first matching range counts, as in TypeScript.
      String mapped = mapPath(entry.getValue().getAsJsonObject(), StringUtil.notNullize(path, "index.d.ts"));
      return mapped != null ? mapped : path;
    }
    return path;
  }

  /**
   * The version of the typescript package in node_modules of the folder, or of the nearest folder above it when
   * {@code lookInParents}; null when none is found.
   */
  public static @Nullable SemVer detectTypeScriptVersion(@NotNull VirtualFile dir, boolean lookInParents) {
    for (VirtualFile current = dir; current != null; current = lookInParents ? current.getParent() : null) {
      VirtualFile packageJson = current.findFileByRelativePath("node_modules/typescript/package.json");
      if (packageJson != null && !packageJson.isDirectory()) {
        SemVer version = PackageJsonData.getOrCreate(packageJson).getVersion();
        if (version != null) return version;
      }
    }
    return null;
  }

  private static @Nullable JsonObject readTypesVersions(@NotNull VirtualFile packageJson) {
    try {
      JsonElement root = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
      JsonElement typesVersions = root.isJsonObject() ? root.getAsJsonObject().get("typesVersions") : null;
      return typesVersions != null && typesVersions.isJsonObject() ? typesVersions.getAsJsonObject() : null;
    }
    catch (IOException | RuntimeException e) {
      return null;
    }
  }

  /**
   * The first substitution of the pattern that matches the path: an exact pattern, or one with a single '*' whose
   * matched text replaces the '*' of the substitution.
   */
  private static @Nullable String mapPath(@NotNull JsonObject paths, @NotNull String path) {
    for (Map.Entry<String, JsonElement> entry : paths.entrySet()) {
      String pattern = entry.getKey();
      String matched;
      int star = pattern.indexOf('*');
      if (star < 0) {
        if (!pattern.equals(path)) continue;
        matched = "";
      }
      else {
        String prefix = pattern.substring(0, star);
        String suffix = pattern.substring(star + 1);
        if (path.length() < prefix.length() + suffix.length() || !path.startsWith(prefix) || !path.endsWith(suffix)) continue;
        matched = path.substring(prefix.length(), path.length() - suffix.length());
      }
      if (!entry.getValue().isJsonArray() || entry.getValue().getAsJsonArray().isEmpty()) continue;
      JsonElement substitution = entry.getValue().getAsJsonArray().get(0);
      if (!substitution.isJsonPrimitive()) continue;
      return trimDotSlash(substitution.getAsString().replace("*", matched));
    }
    return null;
  }

  private static @Nullable String trimDotSlash(@Nullable String path) {
    return path != null && path.startsWith("./") ? path.substring(2) : path;
  }

  /**
   * A version range of "typesVersions": alternatives split by "||", each a list of comparators ({@code >=3.1},
   * {@code <4}, {@code 3.1}) that all must hold; "*" matches any version. A partial version fills the rest with 0.
   */
  public static final class TypeScriptRange {
    private final List<List<String>> myAlternatives = new ArrayList<>();

    public TypeScriptRange(@NotNull String range) {
      for (String alternative : range.split("\\|\\|")) {
        List<String> comparators = new ArrayList<>();
        for (String comparator : alternative.trim().split("\\s+")) {
          if (!comparator.isEmpty()) comparators.add(comparator);
        }
        myAlternatives.add(comparators);
      }
    }

    public boolean isMatched(@NotNull SemVer version) {
      for (List<String> comparators : myAlternatives) {
        boolean matched = true;
        for (String comparator : comparators) {
          if (!isMatched(comparator, version)) {
            matched = false;
            break;
          }
        }
        if (matched) return true;
      }
      return false;
    }

    private static boolean isMatched(@NotNull String comparator, @NotNull SemVer version) {
      if (comparator.equals("*")) return true;
      int operatorEnd = 0;
      while (operatorEnd < comparator.length() && "<>=".indexOf(comparator.charAt(operatorEnd)) >= 0) operatorEnd++;
      String operator = comparator.substring(0, operatorEnd);
      SemVer bound = parsePartial(comparator.substring(operatorEnd));
      if (bound == null) return false;
      int compared = version.compareTo(bound);
      return switch (operator) {
        case ">=" -> compared >= 0;
        case ">" -> compared > 0;
        case "<=" -> compared <= 0;
        case "<" -> compared < 0;
        case "", "=" -> compared == 0;
        default -> false;
      };
    }

    private static @Nullable SemVer parsePartial(@NotNull String text) {
      String[] parts = StringUtil.trimStart(text, "v").split("\\.", 3);
      try {
        int major = Integer.parseInt(parts[0]);
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return new SemVer(text, major, minor, patch);
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
  }
}
