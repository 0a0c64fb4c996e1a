package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The predefined JavaScript libraries a project sees: those the registered providers supply, with their files cached until
 * the cache is dropped.
 */
@Service(Service.Level.PROJECT)
public final class JSPredefinedLibraryManager {
  private final Project myProject;
  private volatile Set<VirtualFile> myLibraryFiles;

  public JSPredefinedLibraryManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull JSPredefinedLibraryManager getPredefinedLibraryManager(@NotNull Project project) {
    return project.getService(JSPredefinedLibraryManager.class);
  }

  /**
   * The files of every predefined library of every provider.
   */
  public @NotNull Set<VirtualFile> getLibraryFiles() {
    Set<VirtualFile> result = myLibraryFiles;
    if (result == null) {
      Set<VirtualFile> files = new LinkedHashSet<>();
      for (JSPredefinedLibraryProvider provider : JSPredefinedLibraryProvider.EP_NAME.getExtensionList()) {
        for (ScriptingLibraryModel library : provider.getPredefinedLibraries(myProject)) {
          files.addAll(library.getAllFiles());
        }
      }
      result = Collections.unmodifiableSet(files);
      myLibraryFiles = result;
    }
    return result;
  }

  /**
   * The predefined library files a file of the language level resolves against whatever libraries the project has: the core
   * JavaScript files and, from ECMAScript 6 on, the ECMAScript 6 core files.
   */
  public @NotNull Set<VirtualFile> getRequiredLibraryFilesForResolve(@NotNull JSLanguageLevel level) {
    Set<VirtualFile> files = new LinkedHashSet<>(JSCorePredefinedLibrariesProvider.getJavaScriptCorePredefinedLibraryFiles());
    if (level.isAtLeast(JSLanguageLevel.ES6)) {
      files.addAll(JSCorePredefinedLibrariesProvider.getES6CorePredefinedLibraryFiles());
    }
    return files;
  }

  public void invalidatePredefinedLibrariesCache() {
    myLibraryFiles = null;
  }
}
