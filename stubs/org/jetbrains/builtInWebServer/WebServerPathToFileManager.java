// Stand-in for the built-in web server's WebServerPathToFileManager: the project files it serves, by path under the project folder.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebServerPathToFileManager {
  private final Project myProject;

  private WebServerPathToFileManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull WebServerPathToFileManager getInstance(@NotNull Project project) {
    return new WebServerPathToFileManager(project);
  }

  /** The path the file is served at (relative to the project folder, without a leading slash); null for files outside it. */
  public @Nullable String getPath(@NotNull VirtualFile file) {
    VirtualFile root = ProjectUtil.guessProjectDir(myProject);
    return root == null ? null : VfsUtilCore.getRelativePath(file, root, '/');
  }

  public @Nullable VirtualFile findVirtualFile(@NotNull String path) {
    VirtualFile root = ProjectUtil.guessProjectDir(myProject);
    String relative = path.startsWith("/") ? path.substring(1) : path;
    return root == null ? null : relative.isEmpty() ? root : root.findFileByRelativePath(relative);
  }

  public @Nullable PathInfo getPathInfo(@NotNull String path) {
    VirtualFile file = findVirtualFile(path);
    return file == null ? null : new PathInfo(null, file);
  }
}
