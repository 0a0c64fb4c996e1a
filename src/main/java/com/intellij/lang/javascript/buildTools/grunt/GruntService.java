/*
 * Plugs Grunt into the shared build-tool framework as a project service. It recognizes Gruntfiles
 * by exact file name, finds them by walking every content root while skipping node_modules, and
 * lists a Gruntfile's tasks through GruntTaskStructureUtil. For that it uses the project's Node
 * interpreter and the nearest grunt-cli package above the file. The task tree shows each GruntTask
 * by its name. Run configurations are not supported: the factory and setup methods throw
 * UnsupportedOperationException, and matching returns false.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.buildTools.base.JsbtApplicationService;
import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskSet;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskTreeView;
import com.intellij.lang.javascript.buildTools.base.JsbtToolWindowManager;
import com.intellij.lang.javascript.buildTools.base.JsbtUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Grunt in a project: finds Gruntfiles and lists their tasks by running grunt-cli under the project's Node interpreter.
 */
@Service(Service.Level.PROJECT)
public final class GruntService extends JsbtService {
  /**
   * Matched case-sensitively against the bare file name, so Gruntfile.js and gruntfile.js count,
   * but GRUNTFILE.js or Gruntfile.ts do not.
   */
  private static final Set<String> GRUNTFILE_NAMES = Set.of("Gruntfile.js", "gruntfile.js", "Gruntfile.coffee", "gruntfile.coffee");

  public GruntService(@NotNull Project project) {
    super(project);
  }

  public static @NotNull GruntService getInstance(@NotNull Project project) {
    return project.getService(GruntService.class);
  }

  @Override
  public @NotNull JsbtApplicationService getApplicationService() {
    return GruntApplicationService.getInstance();
  }

  @Override
  public @NotNull JsbtFileManager getFileManager() {
    return GruntfileManager.getInstance(myProject);
  }

  @Override
  protected @NotNull JsbtToolWindowManager createToolWindowManager() {
    // An anonymous subclass, because the base class is abstract but has nothing to implement; its
    // setAvailable does nothing.
    return new JsbtToolWindowManager(myProject, this) {};
  }

  @Override
  public @NotNull JsbtTaskTreeView createTaskTreeView(@Nullable String helpId) {
    // The help id becomes the view's layout place.
    return new JsbtTaskTreeView(this, myProject, helpId) {
      @Override
      protected @Nullable String getPresentableTaskName(@NotNull DefaultMutableTreeNode node) {
        // Null for any other node, so the base view renders that node's user object text, such as
        // a build file's structure.
        return node.getUserObject() instanceof GruntTask task ? task.getName() : null;
      }
    };
  }

  @Override
  public @NotNull List<VirtualFile> detectAllBuildfiles() {
    // Goes through the content-root search with false as its flag.
    return detectAllBuildfilesInContentRoots(false);
  }

  @Override
  public @NotNull List<VirtualFile> detectAllBuildfilesInContentRoots(boolean webModulesOnly, boolean considerExclusions) {
    // Both flags are ignored: the search always covers every content root and skips only
    // directories named node_modules, at any depth.
    return JsbtUtil.findBuildfilesInContentRoots(myProject, this);
  }

  @Override
  public boolean isBuildfile(@NotNull VirtualFile file) {
    return GRUNTFILE_NAMES.contains(file.getName());
  }

  @Override
  public @NotNull JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile) {
    return new GruntfileStructure(buildfile);
  }

  @Override
  public @NotNull JsbtFileStructure fetchBuildfileStructure(@NotNull VirtualFile buildfile) throws JsbtTaskFetchException {
    // Uses the interpreter currently set for the project and the default environment variables.
    return GruntTaskStructureUtil.fetchStructure(myProject, NodeJsInterpreterManager.getInstance(myProject).getInterpreter(), "",
                                                 findGruntCliPackage(buildfile), buildfile, EnvironmentVariablesData.DEFAULT);
  }

  /**
   * grunt-cli from the nearest node_modules above the Gruntfile; an unspecified package when there is none.
   */
  private static @NotNull NodePackage findGruntCliPackage(@NotNull VirtualFile gruntfile) {
    // Starts at the Gruntfile's own folder and climbs toward the file system root, so the closest
    // grunt-cli wins. For example, for /a/b/Gruntfile.js, /a/b/node_modules/grunt-cli is tried
    // before /a/node_modules/grunt-cli.
    for (VirtualFile dir = gruntfile.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile gruntCli = dir.findFileByRelativePath("node_modules/grunt-cli");
      // A plain file of that name does not count, and the search keeps climbing.
      if (gruntCli != null && gruntCli.isDirectory()) {
        return new NodePackage(gruntCli.getPath());
      }
    }
    return new NodePackage("");
  }

  /**
   * No Grunt run configuration is in this build.
   */
  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    throw new UnsupportedOperationException("no Grunt run configuration type");
  }

  @Override
  public boolean isConfigurationMatched(@NotNull RunConfiguration configuration, @NotNull Object data) {
    return false;
  }

  @Override
  public void setupRunConfiguration(@NotNull RunConfiguration configuration, @NotNull JsbtTaskSet tasks) {
    throw new UnsupportedOperationException("no Grunt run configuration type");
  }

  @Override
  public boolean showTaskListingSettingsDialog(@Nullable VirtualFile buildfile) {
    return false;
  }

  @Service(Service.Level.APP)
  public static final class GruntApplicationService extends JsbtApplicationService {
    public static @NotNull GruntApplicationService getInstance() {
      // The application-level companion that getApplicationService returns, taken from the
      // application's service container.
      return ApplicationManager.getApplication().getService(GruntApplicationService.class);
    }
  }
}
