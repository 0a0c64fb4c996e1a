// Stand-in for the host platform's Change: a file's version before and after a change (null before for a new file, null after for a deleted one).
package com.intellij.openapi.vcs.changes;

import org.jetbrains.annotations.Nullable;

public class Change {
  private final ContentRevision myBeforeRevision;
  private final ContentRevision myAfterRevision;

  public Change(@Nullable ContentRevision beforeRevision, @Nullable ContentRevision afterRevision) {
    myBeforeRevision = beforeRevision;
    myAfterRevision = afterRevision;
  }

  public @Nullable ContentRevision getBeforeRevision() {
    return myBeforeRevision;
  }

  public @Nullable ContentRevision getAfterRevision() {
    return myAfterRevision;
  }
}
