// Stand-in for the version control plug-in's ChangeList: a named set of changes.
package com.intellij.openapi.vcs.changes;

import java.util.Collection;

public interface ChangeList {
  Collection<Change> getChanges();

  String getName();

  String getComment();
}
