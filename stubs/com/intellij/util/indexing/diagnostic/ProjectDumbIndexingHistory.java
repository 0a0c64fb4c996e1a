// Stand-in for the host platform's ProjectDumbIndexingHistory: one indexing session of a project while it is in dumb mode.
package com.intellij.util.indexing.diagnostic;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ProjectDumbIndexingHistory {
  @NotNull Project getProject();

  long getIndexingActivitySessionId();
}
