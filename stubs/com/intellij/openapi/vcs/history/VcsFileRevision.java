// Stand-in for the version control plug-in's VcsFileRevision: one revision of a file in its history.
package com.intellij.openapi.vcs.history;

import java.util.Date;

public interface VcsFileRevision {
  VcsRevisionNumber getRevisionNumber();


  String getAuthor();

  String getCommitMessage();
}
