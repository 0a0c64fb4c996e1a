// Stand-in for the host platform's BinaryContentRevision: a version of a file whose content is bytes, not text.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.VcsException;
import org.jetbrains.annotations.Nullable;

public interface BinaryContentRevision extends ContentRevision {
  byte @Nullable [] getBinaryContent() throws VcsException;
}
