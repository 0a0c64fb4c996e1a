// Stand-in for the version control log's Hash: a commit's hash.
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

public interface Hash {
  @NotNull String asString();
}
