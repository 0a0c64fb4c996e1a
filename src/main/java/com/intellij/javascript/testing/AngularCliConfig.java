package com.intellij.javascript.testing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The projects of an Angular CLI workspace, read from its angular.json: each project's name and root folder.
 */
public final class AngularCliConfig {
  private static final String[] CONFIG_FILE_NAMES = {"angular.json", ".angular.json"};

  private final File myWorkspaceDir;
  private final JsonObject myProjects;

  private AngularCliConfig(@NotNull File workspaceDir, @NotNull JsonObject projects) {
    myWorkspaceDir = workspaceDir;
    myProjects = projects;
  }

  /**
   * The workspace config in the directory or the nearest directory above it; null when there is none or it cannot be
   * read.
   */
  public static @Nullable AngularCliConfig findProjectConfig(@NotNull File dir) {
    for (File current = dir; current != null; current = current.getParentFile()) {
      for (String name : CONFIG_FILE_NAMES) {
        File file = new File(current, name);
        if (file.isFile()) {
          return load(file);
        }
      }
    }
    return null;
  }

  private static @Nullable AngularCliConfig load(@NotNull File file) {
    try {
      JsonElement root = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
      if (root.isJsonObject() && root.getAsJsonObject().get("projects") instanceof JsonObject projects) {
        return new AngularCliConfig(file.getParentFile(), projects);
      }
    }
    catch (IOException | RuntimeException ignored) {
    }
    return null;
  }

  /**
   * The name of the project whose root holds the file; with nested roots the deepest one wins.
   */
  public @Nullable String getProjectContainingFile(@NotNull VirtualFile file) {
    String filePath = FileUtil.toSystemIndependentName(file.getPath());
    String result = null;
    int resultRootLength = -1;
    for (Map.Entry<String, JsonElement> entry : myProjects.entrySet()) {
      if (!(entry.getValue() instanceof JsonObject project)) continue;
      JsonElement rootElement = project.get("root");
      String root = rootElement != null && rootElement.isJsonPrimitive() ? rootElement.getAsString() : "";
      String rootPath = FileUtil.toSystemIndependentName(new File(myWorkspaceDir, root).getPath());
      if ((filePath.equals(rootPath) || filePath.startsWith(rootPath + "/")) && rootPath.length() > resultRootLength) {
        result = entry.getKey();
        resultRootLength = rootPath.length();
      }
    }
    return result;
  }
}
