package com.intellij.javascript.nodejs.packageJson.notification;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.PackageJsonData.PackageJsonDependency;
import com.intellij.javascript.nodejs.PackageJsonData.PackageJsonDependencyEntry;
import com.intellij.javascript.nodejs.packageJson.InstalledPackageVersion;
import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that the dependencies of a package.json are installed in node_modules at versions satisfying the declared
 * ranges.
 */
final class PackageJsonDependenciesVerifier {
  private static final Logger LOG = Logger.getInstance(PackageJsonDependenciesVerifier.class);

  private final Project myProject;
  private final VirtualFile myPackageJson;

  PackageJsonDependenciesVerifier(@NotNull Project project, @NotNull VirtualFile packageJson) {
    myProject = project;
    myPackageJson = packageJson;
  }

  /**
   * True when nothing needs installing. A missing dependency or devDependency is a mismatch; peer, optional and
   * bundled dependencies are checked only when installed. A range check that cannot run counts as matched, so that
   * no notification rests on it.
   */
  boolean verify() {
    List<PackageVersionRangeMatchRequest> requests = new ArrayList<>();
    boolean installed = ReadAction.compute(() -> {
      NodeInstalledPackageFinder finder = new NodeInstalledPackageFinder(myProject, myPackageJson);
      for (PackageJsonDependencyEntry entry : PackageJsonData.getOrCreate(myPackageJson).getAllDependencyEntries().values()) {
        InstalledPackageVersion installedPackage = finder.findInstalledPackage(entry.getName());
        if (installedPackage == null) {
          PackageJsonDependency type = entry.getDependencyType();
          if (type == PackageJsonDependency.dependencies || type == PackageJsonDependency.devDependencies) {
            return false;
          }
        }
        else if (installedPackage.getVersion() != null) {
          requests.add(new PackageVersionRangeMatchRequest(entry.getName(), entry.getVersionRange(),
                                                           installedPackage.getVersion().getRawVersion(), myPackageJson));
        }
      }
      return true;
    });
    if (!installed) {
      return false;
    }
    try {
      return PackageVersionRangeMatcher.findMismatches(myProject, requests).isEmpty();
    }
    catch (ExecutionException e) {
      LOG.info("Cannot check the dependencies of " + myPackageJson.getPath(), e);
      return true;
    }
  }
}
