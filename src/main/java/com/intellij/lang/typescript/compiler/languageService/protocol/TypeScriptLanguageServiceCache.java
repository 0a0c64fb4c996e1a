package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers of a TypeScript service kept by key (a command with its arguments, a config path) until
 * the service's files change and the cache is reset.
 */
public class TypeScriptLanguageServiceCache {
  private final @NotNull Project myProject;
  private final Map<String, Object> myValues = new ConcurrentHashMap<>();

  public TypeScriptLanguageServiceCache(@NotNull Project project) {
    myProject = project;
  }

  @SuppressWarnings("unchecked")
  public <T> @Nullable T get(@NotNull String key) {
    return myProject.isDisposed() ? null : (T)myValues.get(key);
  }

  public void put(@NotNull String key, @Nullable Object value) {
    if (value == null) {
      myValues.remove(key);
    }
    else {
      myValues.put(key, value);
    }
  }

  public void reset() {
    myValues.clear();
  }
}
