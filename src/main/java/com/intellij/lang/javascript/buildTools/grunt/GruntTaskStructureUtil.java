/*
 * Lists the tasks of a Gruntfile by running grunt-cli under a Node interpreter, loading an extra
 * helper tasks directory and running a fetcher task from it, then reading the first usable JSON
 * object line of stdout into a GruntfileStructure of alias and core tasks. fetchStructure
 * validates the interpreter and package first, then doFetchStructure builds the command line, runs
 * the process to completion, checks the exit code and parses the output. A failed fetch is
 * repeated once with --verbose so that the error shown to the user carries more detail. Every
 * failure reaches the caller as a JsbtTaskFetchException, and the class keeps no mutable state.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import com.google.common.base.Splitter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.HelperFilesLocator;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.buildTools.base.JsbtInvalidSetting;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.util.CommandLineUtil;
import com.intellij.webcore.util.JsonUtil;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GruntTaskStructureUtil {

  private static final Logger LOG = Logger.getInstance(GruntTaskStructureUtil.class);

  /**
   * Passed as the last argument, after --tasks has loaded the helper directory, so grunt runs this
   * task instead of the Gruntfile's default task.
   */
  private static final String GRUNT_TASK_STRUCTURE_FETCHER_TASK_NAME = "_intellij_grunt_tasks_fetcher";

  /**
   * JSON keys read from each task object; aliases use DEPENDENCIES_PROP and core tasks use
   * TARGETS_PROP for their string lists.
   */
  private static final String NAME_PROP = "name";
  private static final String INFO_PROP = "info";
  private static final String FILE_PATH_PROP = "filePath";
  private static final String MULTI_PROP = "multi";
  private static final String DEPENDENCIES_PROP = "dependencies";
  private static final String TARGETS_PROP = "targets";

  private GruntTaskStructureUtil() {
  }

  @NotNull
  public static GruntfileStructure fetchStructure(@NotNull Project project,
                                                  @Nullable NodeJsInterpreter interpreter, @NotNull String nodeOptions,
                                                  @NotNull NodePackage gruntCliPackage,
                                                  @NotNull VirtualFile gruntfile,
                                                  @NotNull EnvironmentVariablesData envData)
    throws JsbtTaskFetchException {

    List<JsbtInvalidSetting> invalidSettings = checkSettings(interpreter, gruntCliPackage);
    // A null interpreter also leads to the invalid-settings exception, even when the collected
    // list is empty.
    if (invalidSettings.isEmpty() && interpreter != null) {
      try {
        return doFetchStructure(project, interpreter, nodeOptions, gruntCliPackage, gruntfile, envData, false);
      }
      catch (JsbtTaskFetchException e) {
        // The verbose retry is not guarded, so its exception goes straight to the caller; the
        // process therefore runs at most twice per call.
        LOG.info("Failed to fetch tasks: " + e.getDescription() + ". Re-fetching in verbose mode to present a detailed error");
        return doFetchStructure(project, interpreter, nodeOptions, gruntCliPackage, gruntfile, envData, true);
      }
    }
    else {
      throw JsbtTaskFetchException.newInvalidSettings(gruntfile, invalidSettings);
    }
  }

  private static GruntfileStructure doFetchStructure(@NotNull Project project, @NotNull NodeJsInterpreter interpreter,
                                                     @NotNull String nodeOptions,
                                                     @NotNull NodePackage gruntCliPackage,
                                                     @NotNull VirtualFile gruntfile,
                                                     @NotNull EnvironmentVariablesData envData,
                                                     boolean verboseMode)
    throws JsbtTaskFetchException {

    GeneralCommandLine commandLine;
    try {
      commandLine = createCommandLine(project, interpreter, nodeOptions, gruntCliPackage, gruntfile, envData, verboseMode);
    }
    catch (ExecutionException ex) {
      // No command line exists yet, so the failure carries only the message and the cause, for
      // example when the helper tasks directory cannot be resolved.
      throw newFetchFail(gruntfile, "Failed to construct command line: " + ex.getMessage(), null, ex, null, null);
    }

    LOG.info("Fetching grunt tasks: " + commandLine.getCommandLineString());

    // Taken before the handler is created, so the logged duration includes process start-up as
    // well as the run itself.
    long startTime = System.currentTimeMillis();
    CapturingProcessHandler processHandler;
    try {
      processHandler = new CapturingProcessHandler(commandLine);
    }
    catch (ExecutionException e) {
      LOG.info("Cannot fetch grunt tasks: cannot run " + commandLine.getCommandLineString(), e);
      throw newFetchFail(gruntfile, "cannot execute command", commandLine, e, null, null);
    }

    // Blocks until the process exits, with stdout and stderr captured in processOutput.
    ProcessOutput processOutput = processHandler.runProcess();
    // Any non-zero exit counts as failure, even if stdout already holds valid task JSON.
    if (processOutput.getExitCode() != 0) {
      throw newFetchFail(gruntfile,
                         "process finished with exit code " + processOutput.getExitCode() + " (a non-zero exit code means an error)",
                         commandLine, null, processHandler, processOutput);
    }

    // Only stdout is searched for the JSON; stderr is used only in the failure report.
    GruntfileStructure structure = parseStructure(gruntfile, processOutput.getStdout());
    if (structure == null) {
      throw newFetchFail(gruntfile, "failed to parse tasks from json", commandLine, null, processHandler, processOutput);
    }

    LOG.info(String.format("%s: %d alias tasks and %d core tasks listed in %d ms",
                           gruntfile.getPath(),
                           structure.getAliasTasks().size(),
                           structure.getCoreTasks().size(),
                           System.currentTimeMillis() - startTime));
    return structure;
  }

  @NotNull
  private static List<JsbtInvalidSetting> checkSettings(@Nullable NodeJsInterpreter interpreter, @NotNull NodePackage gruntCliPackage) {
    // Capacity two matches the two checks below, so the list holds zero, one or two entries.
    List<JsbtInvalidSetting> errorInfos = new ArrayList<>(2);

    String interpreterErrorMessage = NodeInterpreterUtil.validateAndGetErrorMessage(interpreter);
    if (interpreterErrorMessage != null) {
      errorInfos.add(new JsbtInvalidSetting("Node interpreter", null, interpreterErrorMessage));
    }

    JsbtInvalidSetting gruntCliPackageError = JsbtUtil.validatePackageDir(gruntCliPackage, "Grunt-cli package", "grunt-cli");
    if (gruntCliPackageError != null) {
      errorInfos.add(gruntCliPackageError);
    }
    return errorInfos;
  }

  @NotNull
  private static JsbtTaskFetchException newFetchFail(@NotNull VirtualFile gruntfile, @NotNull String message,
                                                     @Nullable GeneralCommandLine commandLine,
                                                     @Nullable ExecutionException executionException,
                                                     @Nullable ProcessHandler processHandler,
                                                     @Nullable ProcessOutput processOutput) {
    // Shared factory that attaches the Grunt service, icon and the display label "grunt <list
    // tasks>" to every fetch failure, together with whatever command line, process and output are
    // known.
    return JsbtTaskFetchException.newFetchFail(gruntfile, GruntService.GruntApplicationService.getInstance(), "grunt",
                                               JavaScriptLanguageIcons.BuildTools.Grunt.Grunt, message,
                                               commandLine, "grunt <list tasks>", executionException, processHandler, processOutput);
  }

  @Nullable
  private static GruntfileStructure parseStructure(@NotNull VirtualFile gruntfile, @NotNull String stdout) {
    // Lines are trimmed, so a trailing carriage return from Windows output is removed before the
    // prefix and suffix tests, and blank lines are dropped.
    Iterable<String> lines = Splitter.on('\n').trimResults().omitEmptyStrings().split(stdout);
    for (String line : lines) {
      // A line such as Loading "Gruntfile.js" tasks...ERROR means grunt could not load a file;
      // parsing stops with null instead of scanning further lines.
      if ((line.startsWith("Reading ") || line.startsWith("Loading ")) && line.endsWith("ERROR")) {
        return null;
      }
      // Lines are tried in order and the first that yields a structure wins, so log text printed
      // before the JSON line is skipped.
      GruntfileStructure structure = parseStructureFromLine(gruntfile, line);
      if (structure != null) {
        return structure;
      }
    }
    return null;
  }

  @Nullable
  private static GruntfileStructure parseStructureFromLine(@NotNull VirtualFile gruntfile, @NotNull String line) {
    // Cheap filter: only lines starting with "{" are given to the JSON parser.
    if (!line.startsWith("{")) {
      return null;
    }
    JsonReader jsonReader = null;
    try {
      jsonReader = new JsonReader(new StringReader(line));
      jsonReader.setLenient(false);
      JsonElement rootElement = JsonParser.parseReader(jsonReader);
      if (rootElement.isJsonObject()) {
        return parseStructureFromElement(gruntfile, rootElement.getAsJsonObject());
      }
      return null;
    }
    catch (Exception ignored) {
      return null;
    }
    finally {
      // The reader wraps an in-memory string, so a close failure is only logged and never changes
      // the result.
      if (jsonReader != null) {
        try {
          jsonReader.close();
        }
        catch (IOException e) {
          LOG.warn("Can't close jsonReader", e);
        }
      }
    }
  }

  @SuppressWarnings("ConstantConditions")
  private static GruntfileStructure parseStructureFromElement(@NotNull VirtualFile gruntfile, @NotNull JsonObject rootObject) {
    JsonArray aliasTaskArray = JsonUtil.getChildAsArray(rootObject, "aliasTasks");
    JsonArray coreTaskArray = JsonUtil.getChildAsArray(rootObject, "coreTasks");
    // An object lacking either array is rejected, so other JSON lines printed by tasks are not
    // mistaken for the structure.
    if (aliasTaskArray == null || coreTaskArray == null) {
      return null;
    }

    // Created before the tasks because each task keeps a reference to it; the task lists are
    // attached at the end through setTasks.
    GruntfileStructure structure = new GruntfileStructure(gruntfile);

    List<GruntAliasTask> aliasTasks = new ArrayList<>();
    for (JsonElement aliasElement : aliasTaskArray) {
      // Non-object entries and objects without a name string are skipped without error.
      if (!aliasElement.isJsonObject()) {
        continue;
      }
      JsonObject aliasObject = aliasElement.getAsJsonObject();
      String name = JsonUtil.getChildAsString(aliasObject, NAME_PROP);
      if (name != null) {
        // A missing "multi" defaults to false and a missing dependency list becomes an empty list,
        // so only the name is required.
        aliasTasks.add(new GruntAliasTask(
          structure,
          name,
          JsonUtil.getChildAsString(aliasObject, INFO_PROP),
          JsonUtil.getChildAsString(aliasObject, FILE_PATH_PROP),
          JsonUtil.getChildAsBoolean(aliasObject, MULTI_PROP, false),
          ContainerUtil.notNullize(JsonUtil.getChildAsStringList(aliasObject, DEPENDENCIES_PROP))
        ));
      }
    }

    List<GruntCoreTask> coreTasks = new ArrayList<>();
    for (JsonElement coreTaskElement : coreTaskArray) {
      if (!coreTaskElement.isJsonObject()) {
        continue;
      }
      JsonObject coreTaskObject = coreTaskElement.getAsJsonObject();
      String name = JsonUtil.getChildAsString(coreTaskObject, NAME_PROP);
      if (name != null) {
        // Same rules as for aliases, except that the list read is the task's targets.
        coreTasks.add(new GruntCoreTask(
          structure,
          name,
          JsonUtil.getChildAsString(coreTaskObject, INFO_PROP),
          JsonUtil.getChildAsString(coreTaskObject, FILE_PATH_PROP),
          JsonUtil.getChildAsBoolean(coreTaskObject, MULTI_PROP, false),
          ContainerUtil.notNullize(JsonUtil.getChildAsStringList(coreTaskObject, TARGETS_PROP))
        ));
      }
    }

    structure.setTasks(aliasTasks, coreTasks);

    return structure;
  }

  @NotNull
  public static Path getTasksDir() throws ExecutionException {
    // A lookup failure surfaces as ExecutionException; during a fetch it is reported as "Failed to
    // construct command line".
    return HelperFilesLocator.resolvePathOrThrowExecutionExecution("buildTools/grunt/tasks");
  }

  @SuppressWarnings("ConstantConditions")
  @NotNull
  private static GeneralCommandLine createCommandLine(@NotNull Project project, @NotNull NodeJsInterpreter interpreter,
                                                      @NotNull String nodeOptions, @NotNull NodePackage gruntCliPackage,
                                                      @NotNull VirtualFile gruntfile, @NotNull EnvironmentVariablesData envData,
                                                      boolean verboseMode)
    throws ExecutionException {

    GeneralCommandLine commandLine = new GeneralCommandLine();
    // Output is decoded as UTF-8, so non-ASCII task names and descriptions in the JSON survive.
    commandLine.withCharset(StandardCharsets.UTF_8);
    envData.configureCommandLine(commandLine, true);

    // The working directory is the directory containing the Gruntfile.
    File gruntfileDir = VfsUtilCore.virtualToIoFile(gruntfile).getParentFile();
    CommandLineUtil.setWorkingDirectory(commandLine, gruntfileDir, true);

    nodeOptions = nodeOptions.trim();
    // Added before the script path so that Node treats them as interpreter options; for example "
    // --inspect --trace-warnings " becomes two parameters after trimming.
    commandLine.addParameters(ParametersList.parse(nodeOptions));

    // Yarn Plug'n'Play packages have no bin file to point at, so grunt is started through yarn
    // instead.
    if (gruntCliPackage instanceof YarnPnpNodePackage) {
      ((YarnPnpNodePackage)gruntCliPackage).addYarnRunToCommandLine(commandLine, project, interpreter, null);
    }
    else {
      commandLine.addParameter(getGruntCliMainFilePath(gruntCliPackage));
    }
    // Keeps ANSI colour codes out of stdout, which would otherwise break the "{" prefix test and
    // the "ERROR" suffix test in the parser.
    commandLine.addParameter("--no-color");
    if (verboseMode) {
      commandLine.addParameter("--verbose");
    }
    // Resulting order for a plain package: [node options] <package>/bin/grunt --no-color
    // [--verbose] --gruntfile <path> --tasks <helper dir> _intellij_grunt_tasks_fetcher.
    commandLine.addParameter("--gruntfile");
    commandLine.addParameter(FileUtil.toSystemDependentName(gruntfile.getPath()));
    commandLine.addParameter("--tasks");
    Path tasksDir = getTasksDir();
    commandLine.addParameter(tasksDir.toString());
    commandLine.addParameter(GRUNT_TASK_STRUCTURE_FETCHER_TASK_NAME);

    // Interpreter-specific setup is applied last, once all parameters are in place.
    NodeCommandLineConfigurator.find(interpreter).configure(commandLine);

    return commandLine;
  }

  @NotNull
  public static String getGruntCliMainFilePath(@NotNull NodePackage gruntCliPackage) {
    // Returns the absolute path of bin/grunt inside the package directory, using the platform
    // separator.
    File gruntBinFile = new File(gruntCliPackage.getSystemDependentPath(), "bin" + File.separator + "grunt");
    return gruntBinFile.getAbsolutePath();
  }
}
