// Stand-in for the version control plug-in's ProjectLevelVcsManager: the version control systems mapped to a project's folders.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectLevelVcsManager {
  private static final Key<ProjectLevelVcsManager> INSTANCE_KEY = Key.create("ProjectLevelVcsManager");
  private final Map<VirtualFile, AbstractVcs> myMappings = new LinkedHashMap<>();

  public static synchronized ProjectLevelVcsManager getInstance(Project project) {
    ProjectLevelVcsManager manager = project.getUserData(INSTANCE_KEY);
    if (manager == null) {
      manager = new ProjectLevelVcsManager();
      project.putUserData(INSTANCE_KEY, manager);
    }
    return manager;
  }


  /**
   * The version control of the innermost mapped folder holding the file.
   */
  public AbstractVcs getVcsFor(VirtualFile file) {
    VirtualFile best = null;
    for (VirtualFile root : myMappings.keySet()) {
      if (VfsUtilCore.isAncestor(root, file, false) && (best == null || VfsUtilCore.isAncestor(best, root, true))) best = root;
    }
    return best == null ? null : myMappings.get(best);
  }

  public AbstractVcs[] getAllActiveVcss() {
    return myMappings.values().stream().distinct().toArray(AbstractVcs[]::new);
  }

  public boolean hasActiveVcss() {
    return !myMappings.isEmpty();
  }

  /** The mapped folders whose version control is {@code vcs} (the same system by name). */
  public VirtualFile[] getRootsUnderVcs(AbstractVcs vcs) {
    return myMappings.entrySet().stream()
      .filter(e -> e.getValue() == vcs || e.getValue().getName() != null && e.getValue().getName().equals(vcs.getName()))
      .map(Map.Entry::getKey).toArray(VirtualFile[]::new);
  }
}
