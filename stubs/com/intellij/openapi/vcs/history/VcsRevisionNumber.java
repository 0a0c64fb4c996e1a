// Stand-in for the version control plug-in's VcsRevisionNumber: the id of a revision.
package com.intellij.openapi.vcs.history;

public interface VcsRevisionNumber extends Comparable<VcsRevisionNumber> {
  String asString();
}
