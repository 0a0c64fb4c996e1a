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
      manager.loadMappings(project);
      project.putUserData(INSTANCE_KEY, manager);
    }
    return manager;
  }

  /**
   * The folder mappings the project keeps in .idea/vcs.xml ({@code <mapping directory="$PROJECT_DIR$/sub" vcs="Git"/>}); a mapping
   * of a version control that is not here, or of a missing folder, is skipped.
   */
  private void loadMappings(Project project) {
    String basePath = project.getBasePath();
    if (basePath == null) return;
    java.nio.file.Path file = java.nio.file.Path.of(basePath, ".idea", "vcs.xml");
    if (!java.nio.file.Files.isRegularFile(file)) return;
    try {
      org.w3c.dom.NodeList mappings = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(file.toFile()).getElementsByTagName("mapping");
      for (int i = 0; i < mappings.getLength(); i++) {
        org.w3c.dom.Element mapping = (org.w3c.dom.Element)mappings.item(i);
        AbstractVcs vcs = findVcsByName(project, mapping.getAttribute("vcs"));
        String directory = mapping.getAttribute("directory").replace("$PROJECT_DIR$", basePath);
        VirtualFile root = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(directory.isEmpty() ? basePath : directory);
        if (vcs != null && root != null) myMappings.put(root, vcs);
      }
    }
    catch (Exception e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(ProjectLevelVcsManager.class).warn("cannot read " + file, e);
    }
  }

  /** The version control systems present here by name: git only. */
  private static AbstractVcs findVcsByName(Project project, String name) {
    return git4idea.GitVcs.NAME.equals(name) ? git4idea.GitVcs.getInstance(project) : null;
  }

  /** Every mapped folder with its version control. */
  public VcsRoot[] getAllVcsRoots() {
    return myMappings.entrySet().stream().map(e -> new VcsRoot(e.getValue(), e.getKey())).toArray(VcsRoot[]::new);
  }

  /** The innermost mapped folder holding the file, with its version control; null when none holds it. */
  public VcsRoot getVcsRootObjectFor(VirtualFile file) {
    VirtualFile best = null;
    for (VirtualFile root : myMappings.keySet()) {
      if (VfsUtilCore.isAncestor(root, file, false) && (best == null || VfsUtilCore.isAncestor(best, root, true))) best = root;
    }
    return best == null ? null : new VcsRoot(myMappings.get(best), best);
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
