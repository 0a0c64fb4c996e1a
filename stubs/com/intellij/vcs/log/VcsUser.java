// Stand-in for the version control log's VcsUser: a commit's author, by name and e-mail.
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

public interface VcsUser {
  @NotNull String getName();

  @NotNull String getEmail();
}
