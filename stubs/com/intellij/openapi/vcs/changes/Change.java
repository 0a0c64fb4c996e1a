// Stand-in for the host platform's Change: a file's version before and after a change (null before for a new file, null after for a deleted one).
package com.intellij.openapi.vcs.changes;

import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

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

  public enum Type {MODIFICATION, NEW, DELETED, MOVED}

  public @NotNull Type getType() {
    if (myBeforeRevision == null) return Type.NEW;
    if (myAfterRevision == null) return Type.DELETED;
    if (!myBeforeRevision.getFile().getPath().equals(myAfterRevision.getFile().getPath())) return Type.MOVED;
    return Type.MODIFICATION;
  }

  public @NotNull FileStatus getFileStatus() {
    return switch (getType()) {
      case NEW -> FileStatus.ADDED;
      case DELETED -> FileStatus.DELETED;
      default -> FileStatus.MODIFIED;
    };
  }

  /**
   * The file as it is after the change, if it exists on disk.
   */
  public @Nullable VirtualFile getVirtualFile() {
    return myAfterRevision == null ? null : myAfterRevision.getFile().getVirtualFile();
  }
}
