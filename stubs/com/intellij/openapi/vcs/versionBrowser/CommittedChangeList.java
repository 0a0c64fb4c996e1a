// Stand-in for the version control plug-in's CommittedChangeList: the changes of one commit.
package com.intellij.openapi.vcs.versionBrowser;

import com.intellij.openapi.vcs.changes.ChangeList;

public interface CommittedChangeList extends ChangeList {
  long getNumber();

}
