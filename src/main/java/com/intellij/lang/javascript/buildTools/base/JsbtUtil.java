package com.intellij.lang.javascript.buildTools.base;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsbtUtil {
  private JsbtUtil() {}

  /**
   * The build file's path as shown in the task tree: the content root's name followed by the path
   * inside it, or the file's own path when it lies outside every content root.
   */
  public static @NotNull String getRelativePath(@NotNull Project project, @NotNull VirtualFile file) {
    return getRelativePath(project, file, true);
  }

  /**
   * The path inside the file's content root, after the root's name only when {@code prependContentRootName} is set.
   */
  public static @NotNull String getRelativePath(@NotNull Project project, @NotNull VirtualFile file, boolean prependContentRootName) {
    for (VirtualFile contentRoot : ProjectRootManager.getInstance(project).getContentRoots()) {
      String relativePath = VfsUtilCore.getRelativePath(file, contentRoot, File.separatorChar);
      if (relativePath != null) {
        if (relativePath.isEmpty()) return file.getName();
        return prependContentRootName ? contentRoot.getName() + File.separatorChar + relativePath : relativePath;
      }
    }
    return file.getPresentableUrl();
  }

  /**
   * Null when the package folder holds the named package, else the setting with the reason.
   */
  public static @Nullable JsbtInvalidSetting validatePackageDir(@NotNull NodePackage nodePackage, @NotNull String settingName,
                                                                @NotNull String packageName) {
    String errorMessage = nodePackage.validateAndGetErrorMessage(packageName, null, null);
    return errorMessage != null ? new JsbtInvalidSetting(settingName, nodePackage.getSystemDependentPath(), errorMessage) : null;
  }

  /**
   * The service's build files under the project's content roots, node_modules folders left aside.
   */
  public static @NotNull List<VirtualFile> findBuildfilesInContentRoots(@NotNull Project project, @NotNull JsbtService service) {
    List<VirtualFile> buildfiles = new ArrayList<>();
    for (VirtualFile contentRoot : ProjectRootManager.getInstance(project).getContentRoots()) {
      collectBuildfiles(contentRoot, service, buildfiles);
    }
    return buildfiles;
  }

  private static void collectBuildfiles(@NotNull VirtualFile dir, @NotNull JsbtService service, @NotNull List<VirtualFile> buildfiles) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        if (!"node_modules".equals(child.getName())) {
          collectBuildfiles(child, service, buildfiles);
        }
      }
      else if (service.isBuildfile(child)) {
        buildfiles.add(child);
      }
    }
  }
}
