// Stand-in for the version control log's VcsLogDataKeys: data-context keys of the log.
package com.intellij.vcs.log;

import com.intellij.openapi.actionSystem.DataKey;

public interface VcsLogDataKeys {
  DataKey<VcsLogCommitSelection> VCS_LOG_COMMIT_SELECTION = DataKey.create("VCS_LOG_COMMIT_SELECTION");
}
