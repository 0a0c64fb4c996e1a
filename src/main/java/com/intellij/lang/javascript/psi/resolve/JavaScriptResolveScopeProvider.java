/*
 * Gives JavaScript files a resolve scope built on the platform's default resolve scope for the
 * file, with predefined library files filtered. getResolveScope returns null for files whose type
 * is not a JavaScript file type. Otherwise it keeps the project's predefined library files and
 * hides every other predefined one. getProjectAndLibrariesScope lets subclasses choose which
 * predefined files count and which roots to drop.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSPredefinedLibraryManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveScopeProvider;
import com.intellij.psi.impl.ResolveScopeManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The resolve scope of JavaScript files: the project and its libraries, where of the predefined library files only those given
 * count (for plain JavaScript, the project's predefined libraries).
 */
public class JavaScriptResolveScopeProvider extends ResolveScopeProvider {
  /**
   * The check looks only at the file's type; subclasses can override it to claim their own file
   * types.
   */
  protected boolean isApplicable(@NotNull VirtualFile file) {
    return DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType());
  }

  @Override
  public @Nullable GlobalSearchScope getResolveScope(@NotNull VirtualFile file, @NotNull Project project) {
    if (!isApplicable(file)) {
      return null;
    }
    // These are passed as the kept set with no exclusion roots, so the scope hides only core
    // predefined files that are not among them.
    Set<VirtualFile> predefinedFiles = JSPredefinedLibraryManager.getPredefinedLibraryManager(project).getLibraryFiles();
    return getProjectAndLibrariesScope(file, project, predefinedFiles, Collections.emptySet());
  }

  /**
   * The file's default scope plus the given predefined library files, less the other predefined library files and the files
   * under the roots to exclude.
   */
  protected static @NotNull GlobalSearchScope getProjectAndLibrariesScope(@NotNull VirtualFile file,
                                                                          @NotNull Project project,
                                                                          @NotNull Set<VirtualFile> predefinedLibraryFiles,
                                                                          @NotNull Set<VirtualFile> libraryFilesToExclude) {
    // This scope is taken once, when the scope is built; both contains and isSearchInModuleContent
    // defer to it.
    GlobalSearchScope defaultScope = ResolveScopeManager.getInstance(project).getDefaultResolveScope(file);
    // The set starts as every core predefined file plus the project's predefined files, then loses
    // the kept ones. What is left is the set of files to hide.
    Set<VirtualFile> otherPredefinedFiles = new HashSet<>(JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles());
    otherPredefinedFiles.addAll(JSPredefinedLibraryManager.getPredefinedLibraryManager(project).getLibraryFiles());
    otherPredefinedFiles.removeAll(predefinedLibraryFiles);
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile candidate) {
        // Exclusion is checked first, so even a kept predefined file is dropped when it lies under
        // an excluded root.
        if (VfsUtilCore.isUnder(candidate, libraryFilesToExclude)) return false;
        // Example: a kept predefined file is in even when the default scope lacks it. Another
        // predefined file is out even when the default scope has it. Any other file follows the
        // default scope.
        return predefinedLibraryFiles.contains(candidate) || !otherPredefinedFiles.contains(candidate) && defaultScope.contains(candidate);
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull Module aModule) {
        return defaultScope.isSearchInModuleContent(aModule);
      }

      @Override
      public boolean isSearchInLibraries() {
        // Unlike module content, which defers to the default scope, library search is reported as
        // always on.
        return true;
      }

      @Override
      public @Nullable Project getProject() {
        return project;
      }
    };
  }
}
