package com.intellij.javascript.nodejs.library.core;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Node.js core library as a synthetic library: the downloaded core library folder of the configured Node.js
 * version, and the typings folders (node_modules/@types holding node) at the project's content roots.
 */
public final class NodeCoreSyntheticLibraryProvider {
  private static final String TYPES_DIR = "node_modules/@types";

  private NodeCoreSyntheticLibraryProvider() {
  }

  /** The library over the roots found now, or null when there is none. */
  public static @Nullable SyntheticLibrary getSyntheticLibrary(@NotNull Project project) {
    List<VirtualFile> roots = new ArrayList<>();
    NodeCoreLibraryConfigurator.NodeLibraryVersion version = NodeCoreLibraryConfigurator.getConfiguredCoreLibraryVersion(project);
    if (version != null) {
      VirtualFile versionDir =
        LocalFileSystem.getInstance().findFileByIoFile(NodeCoreLibraryConfigurator.getNodeVersionDir(version.getNodeVersion()));
      if (versionDir != null && versionDir.isDirectory()) {
        roots.add(versionDir);
      }
    }
    for (VirtualFile contentRoot : ProjectRootManager.getInstance(project).getContentRoots()) {
      VirtualFile typesDir = contentRoot.findFileByRelativePath(TYPES_DIR);
      if (typesDir != null && typesDir.isDirectory() && typesDir.findChild("node") != null) {
        roots.add(typesDir);
      }
    }
    return roots.isEmpty() ? null : SyntheticLibrary.newImmutableLibrary("Node.js Core", roots, List.of(), Set.of(), null);
  }
}
