/*
 * Gathers every dependency name declared in the project's valid package.json files and reports
 * each with an "npm:" prefix to the plugin dependency collection.
 */
package com.intellij.javascript.nodejs;

import com.intellij.ide.plugins.DependencyCollector;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PackageJsonDependencyCollector implements DependencyCollector {
  @Override
  @NotNull
  public Collection<String> collectDependencies(@NotNull Project project) {
    // A set, so a dependency declared in several package.json files is reported once.
    Set<String> result = new HashSet<>();
    for (VirtualFile file : PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles()) {
      PackageJsonData data = PackageJsonData.getOrCreate(file);
      // For example, "lodash" is reported as "npm:lodash".
      result.addAll(ContainerUtil.map(data.getAllDependencies(), el -> "npm:" + el));
    }
    return result;
  }
}
