package com.intellij.javascript.nodejs.packageJson.notification;

import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/**
 * Which package.json files the dependency notifier looks at.
 */
@Service(Service.Level.PROJECT)
public final class PackageJsonNotifierConfiguration {
  private final Project myProject;

  public PackageJsonNotifierConfiguration(@NotNull Project project) {
    myProject = project;
  }

  /**
   * The package.json files under the project's content roots (node_modules left aside), found on a pooled thread.
   */
  public @NotNull Promise<List<VirtualFile>> detectPackageJsonFiles() {
    return ReadAction.nonBlocking(() -> NpmScriptsService.getInstance(myProject).detectAllBuildfiles())
      .submit(AppExecutorUtil.getAppExecutorService());
  }

  /**
   * A package.json directly in a content root: it is checked even with no node_modules and not open, and its
   * notification stays when it is closed.
   */
  public boolean isEssential(@NotNull VirtualFile packageJson) {
    VirtualFile dir = packageJson.getParent();
    return dir != null && ArrayUtil.contains(dir, ProjectRootManager.getInstance(myProject).getContentRoots());
  }

  public boolean isNpmPackageJson(@Nullable VirtualFile file) {
    return file != null && PackageJsonUtil.isPackageJsonFile(file);
  }
}
