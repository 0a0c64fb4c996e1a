// Stand-in for the version control plug-in's PushSupport: pushing for one version control system (registered under com.intellij.pushSupport).
package com.intellij.dvcs.push;

import com.intellij.dvcs.repo.Repository;
import com.intellij.dvcs.repo.RepositoryManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vcs.AbstractVcs;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PushSupport<R extends Repository, S extends PushSource, T extends PushTarget> {
  public static final ExtensionPointName<PushSupport<?, ?, ?>> PUSH_SUPPORT_EP = ExtensionPointName.create("com.intellij.pushSupport");

  public abstract @NotNull AbstractVcs getVcs();

  public abstract @NotNull RepositoryManager<R> getRepositoryManager();

  /** What a push of the repository sends (its current branch). */
  public abstract @NotNull S getSource(@NotNull R repository);

  /** Where the source is pushed by default (its upstream); null when it has none. */
  public abstract @Nullable T getDefaultTarget(@NotNull R repository, @NotNull S source);

  public abstract @NotNull OutgoingCommitsProvider<R, S, T> getOutgoingCommitsProvider();
}
