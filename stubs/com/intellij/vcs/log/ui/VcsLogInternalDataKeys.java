// Stand-in for the version control log's VcsLogInternalDataKeys: data-context keys of the log's own data.
package com.intellij.vcs.log.ui;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.vcs.log.data.VcsLogData;

public interface VcsLogInternalDataKeys {
  DataKey<VcsLogData> LOG_DATA = DataKey.create("VcsLogData");
}
