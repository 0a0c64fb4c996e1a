// Stand-in for the host platform's BranchChangeListener: told before and after the project's version control branch changes.
package com.intellij.openapi.vcs;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface BranchChangeListener {
  Topic<BranchChangeListener> VCS_BRANCH_CHANGED = new Topic<>("VCS branch changed", BranchChangeListener.class);

  void branchWillChange(@NotNull String branchName);

  void branchHasChanged(@NotNull String branchName);
}
