// Stand-in for the version control log's VcsLogStructureFilter: commits touching some paths.
package com.intellij.vcs.log;

import com.intellij.openapi.vcs.FilePath;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface VcsLogStructureFilter extends VcsLogFilter {
  @NotNull Collection<FilePath> getFiles();
}
