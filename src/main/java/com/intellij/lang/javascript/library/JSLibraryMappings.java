package com.intellij.lang.javascript.library;

import com.intellij.lang.LanguagePerFileMappings;
import com.intellij.openapi.project.Project;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.List;
import java.util.Set;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript libraries the project maps to its files and directories (null: the whole project), keyed by library name
 * when stored.
 */
public final class JSLibraryMappings extends LanguagePerFileMappings<ScriptingLibraryModel> {
  public static JSLibraryMappings getInstance(@NotNull Project project) {
    return project.getService(JSLibraryMappings.class);
  }

  public JSLibraryMappings(@NotNull Project project) {
    super(project);
  }

  @Override
  protected String serialize(@NotNull ScriptingLibraryModel library) {
    return library.getName();
  }

  /**
   * The libraries mapped anywhere in the project, each once.
   */
  @Override
  public @NotNull List<ScriptingLibraryModel> getAvailableValues() {
    Set<ScriptingLibraryModel> libraries = new LinkedHashSet<>(getMappings().values());
    return List.copyOf(libraries);
  }
}
