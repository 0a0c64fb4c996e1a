package com.intellij.lang.javascript.library;

import com.intellij.lang.LanguagePerFileMappings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.List;
import java.util.Set;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript libraries the project maps to its files and directories (null: the whole project), keyed by library name
 * when stored.
 */
public final class JSLibraryMappings extends LanguagePerFileMappings<ScriptingLibraryModel> {
  public static JSLibraryMappings getInstance(@NotNull Project project) {
    return project.getService(JSLibraryMappings.class);
  }

  private final Project myProject;

  public JSLibraryMappings(@NotNull Project project) {
    super(project);
    myProject = project;
  }

  /**
   * Whether the library is used by the whole project (the JavaScript library manager's mappings keep that).
   */
  public boolean isAssociatedWithProject(@NotNull String libraryName) {
    return JSLibraryManager.getInstance(myProject).getLibraryMappings().isAssociatedWithProject(libraryName);
  }

  /**
   * Maps the library to the file, or with a null file makes the whole project use it; with commitChanges the library
   * manager commits the change at once.
   */
  public void associate(@Nullable VirtualFile file, @NotNull String libraryName, boolean commitChanges) {
    JSLibraryManager libraryManager = JSLibraryManager.getInstance(myProject);
    if (file == null) {
      libraryManager.getLibraryMappings().associateWithProject(libraryName);
    }
    else {
      ScriptingLibraryModel library = libraryManager.getLibraryByName(libraryName);
      if (library != null) setMapping(file, library);
    }
    if (commitChanges) {
      libraryManager.commitChanges(RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED);
    }
  }

  @Override
  protected String serialize(@NotNull ScriptingLibraryModel library) {
    return library.getName();
  }

  /**
   * The libraries the library manager knows and those mapped anywhere in the project, each once: stored names are read back
   * by them.
   */
  @Override
  public @NotNull List<ScriptingLibraryModel> getAvailableValues() {
    Set<ScriptingLibraryModel> libraries = new LinkedHashSet<>(List.of(JSLibraryManager.getInstance(myProject).getScriptingLibraryTable().getLibraries()));
    libraries.addAll(getMappings().values());
    return List.copyOf(libraries);
  }
}
