// Stand-in for the host platform's ResolveScopeProvider: an extension that gives the scope a file's references resolve in.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResolveScopeProvider {
  /** The scope for the file, or null to leave it to the next provider. */
  public abstract @Nullable GlobalSearchScope getResolveScope(@NotNull VirtualFile file, @NotNull Project project);
}
