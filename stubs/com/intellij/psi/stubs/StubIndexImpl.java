// Stand-in for the host platform's StubIndexImpl: the stub index that tracks changes per index; no file is indexed here, so no index changes.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import org.jetbrains.annotations.NotNull;

public class StubIndexImpl extends StubIndex {
  /** Changes when the index's contents change; with no file indexed, they never do. */
  public @NotNull ModificationTracker getIndexModificationTracker(@NotNull StubIndexKey<?, ?> indexId, @NotNull Project project) {
    return ModificationTracker.NEVER_CHANGED;
  }
}
