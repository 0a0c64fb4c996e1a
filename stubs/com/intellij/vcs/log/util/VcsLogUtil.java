// Stand-in for the version control log's VcsLogUtil: helpers over commit details.
package com.intellij.vcs.log.util;

import com.intellij.openapi.vcs.changes.Change;
import com.intellij.vcs.log.VcsFullCommitDetails;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class VcsLogUtil {
  private VcsLogUtil() {
  }

  /** The changes of all the commits, in one list. */
  public static @NotNull List<Change> collectChanges(@NotNull List<? extends VcsFullCommitDetails> detailsList) {
    List<Change> changes = new ArrayList<>();
    for (VcsFullCommitDetails details : detailsList) {
      changes.addAll(details.getChanges());
    }
    return changes;
  }
}
