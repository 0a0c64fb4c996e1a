package com.intellij.lang.javascript.buildTools.npm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * npm scripts in a project: finds the package.json files whose scripts can be run.
 */
@Service(Service.Level.PROJECT)
public final class NpmScriptsService {
  private final Project myProject;

  public NpmScriptsService(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull NpmScriptsService getInstance(@NotNull Project project) {
    return project.getService(NpmScriptsService.class);
  }

  public @NotNull List<VirtualFile> detectAllBuildfiles() {
    return detectAllBuildfilesInContentRoots(false);
  }

  /**
   * The package.json files under the project's content roots, node_modules folders left aside.
   */
  public @NotNull List<VirtualFile> detectAllBuildfilesInContentRoots(boolean webModulesOnly) {
    List<VirtualFile> buildfiles = new ArrayList<>();
    for (VirtualFile contentRoot : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      collectBuildfiles(contentRoot, buildfiles);
    }
    return buildfiles;
  }

  /**
   * The scripts of a package.json; a file that cannot be read or is no JSON object fails the fetch.
   */
  public @NotNull NpmScriptsStructure fetchBuildfileStructure(@NotNull VirtualFile packageJson) throws JsbtTaskFetchException {
    List<String> scriptNames = new ArrayList<>();
    try {
      JsonElement root = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
      JsonElement scripts = root.isJsonObject() ? root.getAsJsonObject().get("scripts") : null;
      if (scripts != null && scripts.isJsonObject()) {
        scriptNames.addAll(scripts.getAsJsonObject().keySet());
      }
      else if (!root.isJsonObject()) {
        throw new JsbtTaskFetchException(packageJson, "Not a JSON object: " + packageJson.getPath(), null);
      }
    }
    catch (IOException | RuntimeException e) {
      throw new JsbtTaskFetchException(packageJson, "Cannot read " + packageJson.getPath(), e);
    }
    return new NpmScriptsStructure(packageJson, scriptNames);
  }

  private static void collectBuildfiles(@NotNull VirtualFile dir, @NotNull List<VirtualFile> buildfiles) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        if (!"node_modules".equals(child.getName())) {
          collectBuildfiles(child, buildfiles);
        }
      }
      else if (PackageJsonUtil.isPackageJsonFile(child)) {
        buildfiles.add(child);
      }
    }
  }
}
