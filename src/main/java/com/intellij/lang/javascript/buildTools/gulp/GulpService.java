/*
 * Lists the tasks of a gulpfile by running gulp's own command-line tool under the project's Node
 * interpreter and reading the JSON task tree it prints. fetchBuildfileStructure first checks the
 * interpreter and the gulp package found in the nearest node_modules above the gulpfile. It then
 * runs bin/gulp.js with --tasks-json in the gulpfile's folder and passes standard output to
 * parseStructure. parseStructure builds a GulpfileStructure whose tasks carry the names of the
 * tasks they run, flattened by collectDependencies. Build files are recognised only by a fixed set
 * of file names.
 */
package com.intellij.lang.javascript.buildTools.gulp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.buildTools.base.JsbtApplicationService;
import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtInvalidSetting;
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
import com.intellij.webcore.util.JsonUtil;
import icons.JavaScriptLanguageIcons;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gulp in a project: finds gulpfiles and lists their tasks with "gulp --tasks-json" under the project's Node interpreter.
 */
@Service(Service.Level.PROJECT)
public final class GulpService extends JsbtService {
  /**
   * Matched against the bare file name, case-sensitively: "gulpfile.js" and "Gulpfile.js" are both
   * listed, but "GULPFILE.JS" or "gulpfile.coffee" is not.
   */
  private static final Set<String> GULPFILE_NAMES = Set.of("gulpfile.js", "Gulpfile.js", "gulpfile.mjs", "gulpfile.cjs", "gulpfile.ts");

  public GulpService(@NotNull Project project) {
    super(project);
  }

  public static @NotNull GulpService getInstance(@NotNull Project project) {
    return project.getService(GulpService.class);
  }

  @Override
  public @NotNull JsbtApplicationService getApplicationService() {
    return GulpApplicationService.getInstance();
  }

  @Override
  public @NotNull JsbtFileManager getFileManager() {
    return GulpfileManager.getInstance(myProject);
  }

  @Override
  protected @NotNull JsbtToolWindowManager createToolWindowManager() {
    // An anonymous subclass with no overrides, so the base tool window behaviour is used
    // unchanged.
    return new JsbtToolWindowManager(myProject, this) {};
  }

  @Override
  public @NotNull JsbtTaskTreeView createTaskTreeView(@Nullable String helpId) {
    return new GulpTaskTreeView(this, myProject, helpId);
  }

  @Override
  public @NotNull List<VirtualFile> detectAllBuildfiles() {
    return detectAllBuildfilesInContentRoots(false);
  }

  @Override
  public @NotNull List<VirtualFile> detectAllBuildfilesInContentRoots(boolean webModulesOnly, boolean considerExclusions) {
    // Neither flag is passed on; the search is delegated to JsbtUtil, which is handed this
    // service.
    return JsbtUtil.findBuildfilesInContentRoots(myProject, this);
  }

  @Override
  public boolean isBuildfile(@NotNull VirtualFile file) {
    return GULPFILE_NAMES.contains(file.getName());
  }

  @Override
  public @NotNull JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile) {
    // The empty structure has no tasks until setTasks is called on it.
    return new GulpfileStructure(buildfile);
  }

  @Override
  public @NotNull JsbtFileStructure fetchBuildfileStructure(@NotNull VirtualFile gulpfile) throws JsbtTaskFetchException {
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(myProject).getInterpreter();
    NodePackage gulpPackage = findGulpPackage(gulpfile);
    // Problems are gathered rather than thrown one by one, so a single exception can report a bad
    // interpreter and a bad gulp package together.
    List<JsbtInvalidSetting> invalidSettings = new ArrayList<>();
    String interpreterErrorMessage = NodeInterpreterUtil.validateAndGetErrorMessage(interpreter);
    if (interpreterErrorMessage != null) {
      invalidSettings.add(new JsbtInvalidSetting("Node interpreter", null, interpreterErrorMessage));
    }
    JsbtInvalidSetting gulpPackageError = JsbtUtil.validatePackageDir(gulpPackage, "Gulp package", "gulp");
    if (gulpPackageError != null) {
      invalidSettings.add(gulpPackageError);
    }
    // The null check stops a null interpreter from reaching NodeCommandLineConfigurator.find
    // below, even when validation produced no message.
    if (!invalidSettings.isEmpty() || interpreter == null) {
      throw JsbtTaskFetchException.newInvalidSettings(gulpfile, invalidSettings);
    }

    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.withCharset(StandardCharsets.UTF_8);
    // The work directory and --cwd both point at the gulpfile's folder, so paths inside the
    // gulpfile resolve there; --no-color keeps colour escapes out of the JSON, and output is
    // decoded as UTF-8.
    commandLine.withWorkDirectory(gulpfile.getParent().getPath());
    commandLine.addParameters(gulpPackage.getSystemDependentPath() + "/bin/gulp.js", "--no-color", "--tasks-json",
                              "--gulpfile", gulpfile.getPath(), "--cwd", gulpfile.getParent().getPath());
    ProcessOutput output;
    try {
      // configure adapts the command line to the chosen interpreter before launch. runProcess
      // blocks until gulp exits and captures stdout and stderr. Either call can throw
      // ExecutionException, which becomes a "cannot execute command" failure.
      NodeCommandLineConfigurator.find(interpreter).configure(commandLine);
      output = new CapturingProcessHandler(commandLine).runProcess();
    }
    catch (ExecutionException e) {
      throw newFetchFail(gulpfile, "cannot execute command", commandLine, e, null);
    }
    // Any non-zero exit fails the fetch, even if stdout held usable JSON; the captured output goes
    // into the exception so it can be shown.
    if (output.getExitCode() != 0) {
      throw newFetchFail(gulpfile, "process finished with exit code " + output.getExitCode(), commandLine, null, output);
    }
    // A null result means no line of stdout gave a JSON object with a "nodes" array.
    GulpfileStructure structure = parseStructure(gulpfile, output.getStdout());
    if (structure == null) {
      throw newFetchFail(gulpfile, "failed to parse tasks from json", commandLine, null, output);
    }
    return structure;
  }

  /**
   * Builds the failure with Gulp's name, icon and the short label "gulp --tasks-json", plus the
   * real command and either the launch error or the process output, one of which is null.
   */
  private static @NotNull JsbtTaskFetchException newFetchFail(@NotNull VirtualFile gulpfile, @NotNull String message,
                                                             @NotNull GeneralCommandLine commandLine,
                                                             @Nullable ExecutionException executionException,
                                                             @Nullable ProcessOutput output) {
    return JsbtTaskFetchException.newFetchFail(gulpfile, GulpApplicationService.getInstance(), "gulp", JavaScriptLanguageIcons.BuildTools.Gulp16,
                                               message, commandLine, "gulp --tasks-json", executionException, null, output);
  }

  /**
   * The JSON line of "--tasks-json": one node a task, whose function nodes name the tasks it runs.
   */
  private static @Nullable GulpfileStructure parseStructure(@NotNull VirtualFile gulpfile, @NotNull String stdout) {
    // Only the first line that starts with "{", parses as a JSON object and has a "nodes" array is
    // used. Lines before it, such as warnings, are skipped, and lines after it are ignored.
    for (String line : stdout.split("\n")) {
      if (!line.startsWith("{")) continue;
      JsonArray taskNodes;
      try {
        taskNodes = JsonUtil.getChildAsArray(JsonParser.parseString(line).getAsJsonObject(), "nodes");
      }
      catch (RuntimeException e) {
        continue;
      }
      if (taskNodes == null) continue;
      GulpfileStructure structure = new GulpfileStructure(gulpfile);
      List<GulpTask> tasks = new ArrayList<>();
      for (JsonElement taskNode : taskNodes) {
        // Top-level nodes that are not objects or have no label are dropped; the remaining tasks
        // keep gulp's order.
        if (!taskNode.isJsonObject()) continue;
        String name = JsonUtil.getChildAsString(taskNode.getAsJsonObject(), "label");
        if (name != null) {
          List<String> dependencies = new ArrayList<>();
          collectDependencies(taskNode.getAsJsonObject(), dependencies);
          // Each task gets the structure before setTasks fills it, so the task and the returned
          // structure share one reference.
          tasks.add(new GulpTask(structure, name, dependencies));
        }
      }
      structure.setTasks(tasks);
      return structure;
    }
    return null;
  }

  /**
   * Walks child nodes depth first. A child flagged "branch" (a missing flag counts as false) is
   * not added itself; its own children are searched instead, which flattens series and parallel
   * wrappers. Any other labelled child is added. For example, children [clean, branch [css, js]]
   * give [clean, css, js].
   */
  private static void collectDependencies(@NotNull JsonObject node, @NotNull List<String> dependencies) {
    JsonArray children = JsonUtil.getChildAsArray(node, "nodes");
    if (children == null) return;
    for (JsonElement child : children) {
      if (!child.isJsonObject()) continue;
      JsonObject childNode = child.getAsJsonObject();
      String label = JsonUtil.getChildAsString(childNode, "label");
      if (JsonUtil.getChildAsBoolean(childNode, "branch", false)) {
        collectDependencies(childNode, dependencies);
      }
      else if (label != null) {
        dependencies.add(label);
      }
    }
  }

  /**
   * gulp from the nearest node_modules above the gulpfile; an unspecified package when there is none.
   */
  private static @NotNull NodePackage findGulpPackage(@NotNull VirtualFile gulpfile) {
    // Starts at the gulpfile's folder and climbs to the file system root. The first
    // node_modules/gulp that is a directory wins, so a package nearer the gulpfile shadows one
    // higher up.
    for (VirtualFile dir = gulpfile.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile gulp = dir.findFileByRelativePath("node_modules/gulp");
      if (gulp != null && gulp.isDirectory()) {
        return new NodePackage(gulp.getPath());
      }
    }
    return new NodePackage("");
  }

  /**
   * No Gulp run configuration is in this build.
   */
  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    throw new UnsupportedOperationException("no Gulp run configuration type");
  }

  @Override
  public boolean isConfigurationMatched(@NotNull RunConfiguration configuration, @NotNull Object data) {
    // No run configuration is reported as matching any task set.
    return false;
  }

  @Override
  public void setupRunConfiguration(@NotNull RunConfiguration configuration, @NotNull JsbtTaskSet tasks) {
    throw new UnsupportedOperationException("no Gulp run configuration type");
  }

  @Override
  public boolean showTaskListingSettingsDialog(@Nullable VirtualFile buildfile) {
    return false;
  }

  /**
   * Application-level companion returned by getApplicationService and passed into every
   * fetch-failure exception built by newFetchFail.
   */
  @Service(Service.Level.APP)
  public static final class GulpApplicationService extends JsbtApplicationService {
    public static @NotNull GulpApplicationService getInstance() {
      return ApplicationManager.getApplication().getService(GulpApplicationService.class);
    }
  }
}
