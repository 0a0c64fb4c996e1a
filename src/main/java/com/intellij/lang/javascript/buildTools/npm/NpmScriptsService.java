/*
 * Treats each package.json under the project's content roots as a build file whose tasks are its
 * script names. detectAllBuildfilesInContentRoots walks the roots recursively and skips
 * node_modules folders. fetchBuildfileStructure parses the file and keeps the keys of its
 * "scripts" object. A chosen set of scripts is written into an npm run configuration with the
 * RUN_SCRIPT command and the file's path, and the same fields decide whether an existing
 * configuration matches. The nested application and file-manager services and the tool window
 * registration tie this service into the shared build-tool framework.
 */
package com.intellij.lang.javascript.buildTools.npm;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.lang.javascript.buildTools.base.JsbtApplicationService;
import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskSet;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskTreeView;
import com.intellij.lang.javascript.buildTools.base.JsbtToolWindowManager;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmConfigurationType;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * npm scripts in a project: finds the package.json files whose scripts can be run, and sets up npm run configurations for them.
 */
@Service(Service.Level.PROJECT)
public final class NpmScriptsService extends JsbtService {
  /**
   * The id under which the npm tool window is registered, anchored on the left.
   */
  private static final String TOOL_WINDOW_ID = "npm";

  public NpmScriptsService(@NotNull Project project) {
    super(project);
  }

  public static @NotNull NpmScriptsService getInstance(@NotNull Project project) {
    return project.getService(NpmScriptsService.class);
  }

  @Override
  public @NotNull JsbtApplicationService getApplicationService() {
    return NpmApplicationService.getInstance();
  }

  @Override
  public @NotNull JsbtFileManager getFileManager() {
    return NpmFileManager.getInstance(myProject);
  }

  /**
   * The npm tool window is registered when it is made available.
   */
  @Override
  protected @NotNull JsbtToolWindowManager createToolWindowManager() {
    // setAvailable is overridden so that making the tool window available registers it directly
    // with the platform's ToolWindowManager.
    return new JsbtToolWindowManager(myProject, this) {
      @Override
      public void setAvailable() {
        ToolWindowManager.getInstance(myProject).registerToolWindow(new RegisterToolWindowTask(TOOL_WINDOW_ID, ToolWindowAnchor.LEFT, null));
      }
    };
  }

  /**
   * A tree of the package.json files.
   */
  @Override
  public @NotNull JsbtTaskTreeView createTaskTreeView(@Nullable String helpId) {
    return new JsbtTaskTreeView(this, myProject, helpId) {
      @Override
      protected @Nullable String getPresentableTaskName(@NotNull DefaultMutableTreeNode node) {
        // Returns null for every node, so this view supplies no custom presentable name for any
        // task.
        return null;
      }
    };
  }

  @Override
  public @NotNull List<VirtualFile> detectAllBuildfiles() {
    return detectAllBuildfilesInContentRoots(false);
  }

  /**
   * The package.json files under the project's content roots, node_modules folders left aside.
   */
  @Override
  public @NotNull List<VirtualFile> detectAllBuildfilesInContentRoots(boolean webModulesOnly, boolean considerExclusions) {
    List<VirtualFile> buildfiles = new ArrayList<>();
    for (VirtualFile contentRoot : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      collectBuildfiles(contentRoot, buildfiles);
    }
    return buildfiles;
  }

  /**
   * The scripts of a package.json; a file that cannot be read or is no JSON object fails the fetch.
   */
  @Override
  public @NotNull NpmScriptsStructure fetchBuildfileStructure(@NotNull VirtualFile packageJson) throws JsbtTaskFetchException {
    List<String> scriptNames = new ArrayList<>();
    try {
      // The whole file is decoded as UTF-8 and parsed. An IOException from reading, or a
      // RuntimeException from Gson on malformed JSON, becomes a "Cannot read" fetch failure.
      JsonElement root = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
      // Three cases: an object with a "scripts" object yields its keys; an object whose "scripts"
      // is missing or not an object, such as an array, yields no scripts; a root that is not an
      // object, such as [], fails the fetch.
      JsonElement scripts = root.isJsonObject() ? root.getAsJsonObject().get("scripts") : null;
      if (scripts != null && scripts.isJsonObject()) {
        // Gson keeps object keys in insertion order, so {"scripts":{"build":"tsc","test":"jest"}}
        // gives [build, test].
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

  @Override
  public boolean isBuildfile(@NotNull VirtualFile file) {
    return PackageJsonUtil.isPackageJsonFile(file);
  }

  @Override
  public @NotNull JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile) {
    return new NpmScriptsStructure(buildfile, List.of());
  }

  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    return NpmConfigurationType.getInstance();
  }

  /**
   * An npm configuration matches a task set when it runs the same scripts of the same package.json.
   */
  @Override
  public boolean isConfigurationMatched(@NotNull RunConfiguration configuration, @NotNull Object data) {
    // Every condition must hold: the configuration is an NpmRunConfiguration, the data is a
    // JsbtTaskSet, the command is RUN_SCRIPT, the script names equal the set's task names, and the
    // stored package.json path equals the build file's path.
    return configuration instanceof NpmRunConfiguration npmConfiguration && data instanceof JsbtTaskSet tasks &&
           npmConfiguration.getRunSettings().getCommand() == NpmCommand.RUN_SCRIPT &&
           npmConfiguration.getRunSettings().getScriptNames().equals(tasks.getTaskNames()) &&
           npmConfiguration.getRunSettings().getPackageJsonSystemIndependentPath().equals(tasks.getStructure().getBuildfile().getPath());
  }

  @Override
  public void setupRunConfiguration(@NotNull RunConfiguration configuration, @NotNull JsbtTaskSet tasks) {
    // The cast expects a configuration created through getConfigurationFactory; any other type
    // throws ClassCastException.
    NpmRunConfiguration npmConfiguration = (NpmRunConfiguration)configuration;
    // The settings are rebuilt from the current ones, so only the package.json path, command and
    // script names change and every other setting is kept.
    npmConfiguration.setRunSettings(npmConfiguration.getRunSettings().toBuilder()
                                      .setPackageJsonPath(tasks.getStructure().getBuildfile().getPath())
                                      .setCommand(NpmCommand.RUN_SCRIPT)
                                      .setScriptNames(tasks.getTaskNames())
                                      .build());
  }

  @Override
  public boolean showTaskListingSettingsDialog(@Nullable VirtualFile buildfile) {
    return false;
  }

  /**
   * Depth first over the file tree. Every folder named exactly node_modules is pruned at any
   * depth, and matching files are added in the order getChildren returns them.
   */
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

  /**
   * Application-level companion returned by getApplicationService.
   */
  @Service(Service.Level.APP)
  public static final class NpmApplicationService extends JsbtApplicationService {
    public static @NotNull NpmApplicationService getInstance() {
      return ApplicationManager.getApplication().getService(NpmApplicationService.class);
    }
  }

  /**
   * The package.json files whose scripts are listed.
   */
  @Service(Service.Level.PROJECT)
  public static final class NpmFileManager extends JsbtFileManager {
    /**
     * Each project's file manager is bound to that project's NpmScriptsService.
     */
    public NpmFileManager(@NotNull Project project) {
      super(project, NpmScriptsService.getInstance(project));
    }

    public static @NotNull NpmFileManager getInstance(@NotNull Project project) {
      return project.getService(NpmFileManager.class);
    }
  }
}
