// Stand-in for the host platform's PathMapper: converts paths between this machine and a remote one.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public interface PathMapper {
  boolean isEmpty();

  boolean canReplaceLocal(@NotNull String localPath);

  @NotNull String convertToRemote(@NotNull String localPath);

  boolean canReplaceRemote(@NotNull String remotePath);

  @NotNull String convertToLocal(@NotNull String remotePath);

  @NotNull List<String> convertToRemote(@NotNull Collection<String> paths);
}
