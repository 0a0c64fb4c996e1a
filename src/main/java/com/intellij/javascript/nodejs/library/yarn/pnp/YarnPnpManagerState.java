package com.intellij.javascript.nodejs.library.yarn.pnp;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The saved state of {@link YarnPnpManager}: the paths of the Plug'n'Play files it knows; their dependency trees are
 * loaded again after the state is read.
 */
public final class YarnPnpManagerState {
  public List<String> pnpFilePaths = new ArrayList<>();

  static @NotNull YarnPnpManagerState convertFileListToState(@NotNull Collection<YarnPnpFile> files) {
    YarnPnpManagerState state = new YarnPnpManagerState();
    for (YarnPnpFile file : files) {
      state.pnpFilePaths.add(file.getPnpFile().getPath());
    }
    return state;
  }

  /**
   * The files still on disk; the others are dropped.
   */
  @NotNull List<YarnPnpFile> convertStateToFileList(@NotNull Project project) {
    List<YarnPnpFile> files = new ArrayList<>();
    for (String path : pnpFilePaths) {
      VirtualFile pnpFile = LocalFileSystem.getInstance().findFileByPath(path);
      if (pnpFile != null && pnpFile.isValid()) {
        files.add(new YarnPnpFile(pnpFile, project));
      }
    }
    return files;
  }
}
