// Stand-in for the version control plug-in's CommitWorkflowUi: the commit dialog or tool window, with the changes included in the commit.
package com.intellij.vcs.commit;

import com.intellij.openapi.vcs.changes.Change;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface CommitWorkflowUi {
  @NotNull List<Change> getIncludedChanges();
}
