// Stand-in for the version control plug-in's LocalChangeList: a change list of the working copy, kept by the change list manager.
package com.intellij.openapi.vcs.changes;

import java.util.ArrayList;
import java.util.Collection;

public class LocalChangeList implements ChangeList {
  private final String myId;
  private final String myName;
  private final Collection<Change> myChanges = new ArrayList<>();

  public LocalChangeList(String id, String name) {
    myId = id;
    myName = name;
  }

  public String getId() {
    return myId;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getComment() {
    return "";
  }

  @Override
  public Collection<Change> getChanges() {
    return myChanges;
  }

  @Override
  public String toString() {
    return myName;
  }
}
