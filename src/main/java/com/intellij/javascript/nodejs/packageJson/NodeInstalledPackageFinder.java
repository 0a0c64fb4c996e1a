/*
 * Finds the installed copy of an npm package by name, starting from a given file location. The
 * constructor records the package.json in the location's parent directory. It also collects, under
 * a read action, each node_modules directory that NodeModuleSearchUtil.processUpNodeModulesDirs
 * reports for the location. A lookup first asks Yarn Plug'n'Play when that package.json is under
 * PnP, then tries the collected directories in the order they were gathered. The first directory
 * that exists becomes the InstalledPackageVersion, even when no version can be read from it.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeInstalledPackageFinder {
  private final Project myProject;
  private final @Nullable VirtualFile myPackageJson;
  private final List<@NotNull VirtualFile> myNodeModulesDirs;

  public NodeInstalledPackageFinder(@NotNull Project project, @NotNull VirtualFile initialLocation) {
    myProject = project;
    // Looked up in the parent of initialLocation, so for a file this is the package.json beside
    // it; it may be null, which disables the PnP branch.
    myPackageJson = PackageJsonUtil.findChildPackageJsonFile(initialLocation.getParent());
    myNodeModulesDirs = new ArrayList<>();
    ReadAction.run(() -> {
      // If the project is already disposed the list stays empty, and lookups can then succeed only
      // through PnP.
      if (project.isDisposed()) return;
      NodeModuleSearchUtil.processUpNodeModulesDirs(project, initialLocation, nodeModulesDir -> {
        myNodeModulesDirs.add(nodeModulesDir);
        // Returning true keeps the traversal going, so every reported directory is kept, in
        // visiting order.
        return true;
      });
    });
  }

  public @Nullable InstalledPackageVersion findInstalledPackage(@NotNull String packageName) {
    YarnPnpManager yarnPnpManager = YarnPnpManager.getInstance(myProject);
    // A PnP miss, or a PnP directory that yields no result, falls through to the node_modules scan
    // below instead of returning null.
    if (myPackageJson != null && yarnPnpManager.isUnderPnp(myPackageJson)) {
      VirtualFile packageDir = yarnPnpManager.findInstalledPackageDir(myPackageJson, packageName);
      InstalledPackageVersion version = createVersion(packageName, packageDir);
      if (version != null) return version;
    }

    for (VirtualFile nodeModulesDir : myNodeModulesDirs) {
      // A scoped name such as "@scope/pkg" resolves as a two-level relative path inside the
      // node_modules directory.
      VirtualFile packageDir = nodeModulesDir.findFileByRelativePath(packageName);
      InstalledPackageVersion version = createVersion(packageName, packageDir);
      if (version != null) {
        return version;
      }
    }
    return null;
  }

  private static @Nullable InstalledPackageVersion createVersion(@NotNull String packageName, @Nullable VirtualFile packageDir) {
    // Only a missing, non-directory or invalid directory counts as not found; a directory without
    // package.json still ends the search, with null file and version.
    if (packageDir == null || !packageDir.isDirectory() || !packageDir.isValid()) return null;
    VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(packageDir);
    if (packageJson == null) return new InstalledPackageVersion(packageDir, null, null);

    PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
    SemVer version = data.getVersion();
    // The version is kept only when the manifest names the requested package; on a name mismatch
    // the directory is still returned, but with a null version.
    if (version != null && packageName.equals(data.getName())) {
      return new InstalledPackageVersion(packageDir, packageJson, version);
    }
    else return new InstalledPackageVersion(packageDir, packageJson, null);
  }
}
