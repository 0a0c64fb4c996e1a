// Stand-in for the version control log's VcsLogRootFilter: commits of some repository roots.
package com.intellij.vcs.log;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface VcsLogRootFilter extends VcsLogFilter {
  @NotNull Collection<VirtualFile> getRoots();
}
