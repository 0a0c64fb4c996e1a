// Stand-in for the version control plug-in's ChangeListManager: the working copy's change lists of a project.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ChangeListManager {
  private static final Key<ChangeListManager> INSTANCE_KEY = Key.create("ChangeListManager");
  /**
   * Nothing here ever adds a list, so there are no lists or changes, no id is found and every file
   * is NOT_CHANGED, unlike the host, which tracks local changes.
   */
  private final List<LocalChangeList> myChangeLists = new ArrayList<>();

  public static synchronized ChangeListManager getInstance(Project project) {
    ChangeListManager manager = project.getUserData(INSTANCE_KEY);
    if (manager == null) {
      manager = new ChangeListManager();
      project.putUserData(INSTANCE_KEY, manager);
    }
    return manager;
  }

  public List<LocalChangeList> getChangeLists() {
    return new ArrayList<>(myChangeLists);
  }


  /** The changes of every change list. */
  public java.util.Collection<Change> getAllChanges() {
    List<Change> changes = new ArrayList<>();
    for (LocalChangeList list : myChangeLists) changes.addAll(list.getChanges());
    return changes;
  }

  public LocalChangeList getChangeList(String id) {
    for (LocalChangeList list : myChangeLists) {
      if (list.getId().equals(id)) return list;
    }
    return null;
  }

  public FileStatus getStatus(VirtualFile file) {
    for (LocalChangeList list : myChangeLists) {
      for (Change change : list.getChanges()) {
        if (file.equals(change.getVirtualFile())) return change.getFileStatus();
      }
    }
    return FileStatus.NOT_CHANGED;
  }
}
