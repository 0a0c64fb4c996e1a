// Stand-in for the version control log's VcsLogUserFilter: commits by some authors.
package com.intellij.vcs.log;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface VcsLogUserFilter extends VcsLogFilter {
  /** The authors whose commits pass, as the root knows them. */
  @NotNull Collection<VcsUser> getUsers(@NotNull VirtualFile root);

  /** The authors as the filter shows them (their names). */
  @NotNull Collection<String> getValuesAsText();
}
