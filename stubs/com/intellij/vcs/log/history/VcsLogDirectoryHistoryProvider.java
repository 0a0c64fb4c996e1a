// Stand-in for the version control log's VcsLogDirectoryHistoryProvider: shows a folder's history in the log (registered under com.intellij.vcsLogDirectoryHistoryProvider).
package com.intellij.vcs.log.history;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.VcsLogFilter;
import com.intellij.vcs.log.VcsLogProvider;
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Map;

public interface VcsLogDirectoryHistoryProvider {
  ExtensionPointName<VcsLogDirectoryHistoryProvider> EP_NAME = ExtensionPointName.create("com.intellij.vcsLogDirectoryHistoryProvider");

  boolean canShowHistoryInLog(@NotNull FilePath path);

  /** A filter by the paths where a registered provider can show the history of each of them in the log; else null. */
  static @Nullable VcsLogFilter createPathsFilter(@NotNull Project project, @NotNull Map<VirtualFile, VcsLogProvider> logProviders,
                                                  @NotNull Collection<? extends FilePath> paths) {
    if (paths.isEmpty()) return null;
    for (FilePath path : paths) {
      if (EP_NAME.getExtensionList().stream().noneMatch(provider -> provider.canShowHistoryInLog(path))) return null;
    }
    return VcsLogFilterObject.fromPaths(paths);
  }
}
