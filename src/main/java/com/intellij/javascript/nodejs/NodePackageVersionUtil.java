package com.intellij.javascript.nodejs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the version of an installed package straight from its package.json on disk.
 */
public final class NodePackageVersionUtil {
  private NodePackageVersionUtil() {
  }

  /**
   * The "version" of packageDir/package.json; null when the file is missing, unreadable or has no valid version.
   */
  public static @Nullable SemVer getPackageVersion(@NotNull File packageDir) {
    File packageJson = new File(packageDir, "package.json");
    if (!packageJson.isFile()) return null;
    try (Reader reader = Files.newBufferedReader(packageJson.toPath(), StandardCharsets.UTF_8)) {
      JsonElement root = JsonParser.parseReader(reader);
      JsonElement version = root.isJsonObject() ? root.getAsJsonObject().get("version") : null;
      return version != null && version.isJsonPrimitive() ? SemVer.parseFromText(version.getAsString()) : null;
    }
    catch (IOException | RuntimeException e) {
      return null;
    }
  }
}
