// Stand-in for the host platform's IdeaTextPatchBuilder: turns version-control changes into file patches, paths relative to a base folder.
package com.intellij.openapi.diff.impl.patch;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.BinaryContentRevision;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IdeaTextPatchBuilder {
  private IdeaTextPatchBuilder() {
  }

  public static boolean isBinaryRevision(@Nullable ContentRevision revision) {
    return revision instanceof BinaryContentRevision;
  }

  /**
   * The project and honorExcludedFromCommit are ignored, and binary revisions are read as text
   * through getContent; the platform builds binary patches for binary revisions.
   */
  public static @NotNull List<FilePatch> buildPatch(@Nullable Project project, @NotNull Collection<? extends Change> changes, @NotNull Path basePath,
                                                    boolean reversePatch, boolean honorExcludedFromCommit) throws VcsException {
    List<FilePatch> patches = new ArrayList<>();
    for (Change change : changes) {
      ContentRevision before = reversePatch ? change.getAfterRevision() : change.getBeforeRevision();
      ContentRevision after = reversePatch ? change.getBeforeRevision() : change.getAfterRevision();
      patches.add(new FilePatch(relativeName(basePath, before), relativeName(basePath, after),
                                before == null ? null : before.getContent(), after == null ? null : after.getContent()));
    }
    return patches;
  }

  private static @Nullable String relativeName(@NotNull Path basePath, @Nullable ContentRevision revision) {
    if (revision == null) return null;
    Path path = Path.of(revision.getFile().getPath());
    return (path.startsWith(basePath) ? basePath.relativize(path) : path).toString().replace('\\', '/');
  }
}
