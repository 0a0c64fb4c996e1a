// Stand-in for the version control plug-in's VcsContextUtil: the files an action's context selects, as version control paths.
package com.intellij.openapi.vcs.actions;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcsUtil.VcsUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class VcsContextUtil {
  private VcsContextUtil() {
  }

  /** The selected files (or the one file) of the context; none when it selects none. */
  public static @NotNull List<FilePath> selectedFilePaths(@NotNull DataContext dataContext) {
    VirtualFile[] files = CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext);
    if (files == null) {
      VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
      files = file == null ? new VirtualFile[0] : new VirtualFile[]{file};
    }
    List<FilePath> paths = new ArrayList<>();
    for (VirtualFile file : files) paths.add(VcsUtil.getFilePath(file.getPath(), file.isDirectory()));
    return paths;
  }
}
