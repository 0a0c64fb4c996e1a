/*
 * Supplies directory-index exclusions for Yarn Plug'n'Play projects. When the workspace model is
 * not in use, it asks the project's pnp manager for every known pnp file. For each valid file that
 * has a parent directory, it excludes the file plus any sibling .yarn and .pnp directories. The
 * manager is looked up on first use and then cached.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class YarnPnpExcludePolicy implements DirectoryIndexExcludePolicy {

  private final Project myProject;
  private YarnPnpManager myManager;

  public YarnPnpExcludePolicy(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public String @NotNull [] getExcludeUrlsForProject() {
    // When the workspace model flag is set, nothing is returned, and the manager is never looked
    // up.
    if (YarnPnpManager.shouldUseWorkspaceModel()) return ArrayUtil.EMPTY_STRING_ARRAY;

    List<YarnPnpFile> pnpFiles = getManager().getPnpFiles();
    // With no pnp files, the shared empty array is returned without building a list.
    if (pnpFiles.isEmpty()) return ArrayUtil.EMPTY_STRING_ARRAY;
    List<String> result = new ArrayList<>();
    for (YarnPnpFile file : pnpFiles) {
      addExcludeFiles(file, result);
    }
    return ArrayUtil.toStringArray(result);
  }

  private static void addExcludeFiles(@NotNull YarnPnpFile file,
                                      @NotNull List<String> result) {
    VirtualFile pnpJsFile = file.getPnpFile();
    // An invalid file, or one with no parent directory, adds nothing, not even its own URL. For
    // example, a valid pnp file whose folder holds only .yarn yields two URLs.
    if (pnpJsFile.isValid()) {
      VirtualFile parentDir = pnpJsFile.getParent();
      if (parentDir != null) {
        result.add(pnpJsFile.getUrl());

        // also exclude the .yarn and .pnp directories next to the pnp file
        addDirectoryIfExists(parentDir, ".yarn", result);
        addDirectoryIfExists(parentDir, ".pnp", result);
      }
    }
  }

  private static void addDirectoryIfExists(@NotNull VirtualFile dir,
                                           @NotNull String childName,
                                           @NotNull List<String> resultUrls) {
    // A missing or invalid child is skipped without error.
    VirtualFile child = dir.findChild(childName);
    if (child != null && child.isValid()) {
      resultUrls.add(child.getUrl());
    }
  }

  /**
   * The field is plain, so two threads may both look up the manager before either stores it; each
   * gets the same getInstance result.
   */
  private @NotNull YarnPnpManager getManager() {
    YarnPnpManager manager = myManager;
    if (manager == null) {
      manager = YarnPnpManager.getInstance(myProject);
      myManager = manager;
    }
    return manager;
  }
}
