// Stand-in for the version control log's VcsLogHashFilter: commits by hash.
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface VcsLogHashFilter extends VcsLogFilter {
  @NotNull Collection<String> getHashes();
}
