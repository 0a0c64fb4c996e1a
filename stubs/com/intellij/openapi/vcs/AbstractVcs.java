// Stand-in for the version control plug-in's AbstractVcs: one version control system (git, ...) as the host knows it.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class AbstractVcs {
  protected final Project myProject;
  private final String myName;

  protected AbstractVcs(Project project, String name) {
    myProject = project;
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public Project getProject() {
    return myProject;
  }

  public CommittedChangesProvider getCommittedChangesProvider() {
    return null;
  }

  /**
   * The commit of the revision, through the committed changes provider; null without one or when loading fails.
   */
  public CommittedChangeList loadRevisions(VirtualFile vf, VcsRevisionNumber number) {
    CommittedChangesProvider provider = getCommittedChangesProvider();
    if (provider == null) return null;
    try {
      return provider.getOneList(vf, number);
    }
    catch (VcsException e) {
      return null;
    }
  }
}
