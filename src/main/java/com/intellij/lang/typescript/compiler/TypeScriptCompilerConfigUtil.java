package com.intellij.lang.typescript.compiler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of files as the TypeScript service names them.
 */
public final class TypeScriptCompilerConfigUtil {
  private TypeScriptCompilerConfigUtil() {
  }

  /**
   * The file's path with forward slashes, the form tsserver keys its files by.
   */
  @NotNull
  public static String normalizeNameAndPath(@NotNull VirtualFile file) {
    return FileUtil.toSystemIndependentName(file.getPath());
  }

  /**
   * The id of the compiler a file is compiled by: the path of its tsconfig.json, null when it has none.
   */
  public static @Nullable String getConfigIdForFile(@NotNull Project project, @NotNull VirtualFile file) {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(project, file);
    return config != null ? normalizeNameAndPath(config.getConfigFile()) : null;
  }

  /**
   * The files the compiler may emit output for: the project's own files.
   */
  public static @NotNull GlobalSearchScope getCompileScope(@NotNull Project project) {
    return GlobalSearchScope.projectScope(project);
  }

  /**
   * The strings of a JSON array of file names; other elements are left out.
   */
  public static @NotNull List<String> jsonArrayToStringArray(@NotNull JsonArray array) {
    List<String> result = new ArrayList<>();
    for (JsonElement element : array) {
      if (element.isJsonPrimitive()) result.add(element.getAsString());
    }
    return result;
  }

  /**
   * Files the service wrote are looked up again, so they show in the project.
   */
  public static void refreshFiles(@NotNull Project project, @NotNull List<String> paths) {
    for (String path : paths) {
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(path));
    }
  }
}
