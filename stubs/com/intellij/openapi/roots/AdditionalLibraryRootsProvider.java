// Stand-in for the host platform's AdditionalLibraryRootsProvider: an extension that adds made-up libraries (and the roots to watch for them) to a project.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;

public abstract class AdditionalLibraryRootsProvider {
  public @NotNull Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    return Collections.emptyList();
  }

  public @NotNull Collection<VirtualFile> getRootsToWatch(@NotNull Project project) {
    return Collections.emptyList();
  }
}
