package com.intellij.plugins.watcher.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.function.Consumer;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows which files of a language import which (e.g. Sass partials), so that a change to an imported file runs the
 * watcher on the files that import it.
 */
public abstract class FileDependencyFinder {
  public static final ExtensionPointName<FileDependencyFinder> EP_NAME = new ExtensionPointName<>("com.intellij.fileWatcher.dependencyFinder");

  /**
   * @param extension the extension of the changed file, may be null
   */
  public abstract boolean accept(@Nullable String extension);

  /**
   * The files in the scope that import the file directly.
   */
  public abstract @NotNull Set<VirtualFile> findDependentFiles(@NotNull Project project, @NotNull VirtualFile file, @NotNull GlobalSearchScope scope);

  /**
   * The files that the file imports; with {@code recursive} also the files they import.
   */
  public abstract @NotNull Set<VirtualFile> findDependencies(@NotNull Project project, @NotNull VirtualFile file, @NotNull GlobalSearchScope scope,
                                                             boolean recursive);

  /**
   * Whether every file that imports the changed one is run too, not only the roots.
   */
  public boolean trackAllDependentFiles() {
    return false;
  }

  /**
   * Whether the output files of the changed file's dependencies are refreshed after a run.
   */
  public boolean updateGeneratedFilesOfDependencies() {
    return false;
  }

  /**
   * Finds the dependencies on a pooled thread in a read action and hands them to the consumer.
   */
  public void findDependenciesAsync(@NotNull Project project,
                                    @NotNull VirtualFile file,
                                    @NotNull GlobalSearchScope scope,
                                    boolean recursive,
                                    @NotNull Consumer<Set<VirtualFile>> consumer) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Set<VirtualFile> dependencies = ReadAction.compute(() -> findDependencies(project, file, scope, recursive));
      consumer.accept(dependencies);
    });
  }
}
