// Stand-in for the version control plug-in's OutgoingCommitsProvider: reads the commits a push would send.
package com.intellij.dvcs.push;

import com.intellij.dvcs.repo.Repository;
import org.jetbrains.annotations.NotNull;

public abstract class OutgoingCommitsProvider<R extends Repository, S extends PushSource, T extends PushTarget> {
  public abstract @NotNull OutgoingResult getOutgoingCommits(@NotNull R repository, @NotNull PushSpec<S, T> pushSpec, boolean initial);
}
