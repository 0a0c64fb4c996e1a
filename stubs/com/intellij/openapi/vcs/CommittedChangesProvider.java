// Stand-in for the version control plug-in's CommittedChangesProvider: loads the changes of commits.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;

public interface CommittedChangesProvider {
  CommittedChangeList getOneList(VirtualFile file, VcsRevisionNumber number) throws VcsException;
}
