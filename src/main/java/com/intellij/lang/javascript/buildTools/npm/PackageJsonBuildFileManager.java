package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The project's package.json files as npm build files, taken from the configuration detected when the project opens.
 */
@Service(Service.Level.PROJECT)
public final class PackageJsonBuildFileManager {
  private volatile List<VirtualFile> myPackageJsonFiles = List.of();

  public static @NotNull PackageJsonBuildFileManager getInstance(@NotNull Project project) {
    return project.getService(PackageJsonBuildFileManager.class);
  }

  public void setPackageJsonFilesFromConfiguration(@NotNull List<VirtualFile> packageJsonFiles) {
    myPackageJsonFiles = List.copyOf(packageJsonFiles);
  }
}
