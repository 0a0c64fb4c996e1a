// Stand-in for the host platform's LibraryScope: the files of one library.
package com.intellij.openapi.module.impl.scopes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file belongs when its path or URL begins with any of the library's URLs.
 */
public class LibraryScope extends GlobalSearchScope {
  private final Project myProject;
  private final Library myLibrary;

  public LibraryScope(@NotNull Project project, @NotNull Library library) {
    myProject = project;
    myLibrary = library;
  }

  public @NotNull Library getLibrary() {
    return myLibrary;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    for (String url : myLibrary.getUrls()) {
      if (file.getPath().startsWith(url) || file.getUrl().startsWith(url)) return true;
    }
    return false;
  }

  @Override
  public @Nullable Project getProject() {
    return myProject;
  }
}
