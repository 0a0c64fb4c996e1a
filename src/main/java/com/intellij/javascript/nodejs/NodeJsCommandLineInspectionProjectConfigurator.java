/*
 * Prepares a Node.js project for command-line inspection. configureEnvironment installs the first
 * active downloadable Node interpreter. configureProject then runs npm install once per valid
 * package.json that the context's filter does not exclude. Each install is started through the
 * project's configured interpreter and npm package and streams its output to the context logger.
 * Each run is awaited before the next begins, and its directory is refreshed afterwards. A failing
 * install is logged and does not stop the remaining files.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.ide.CommandLineInspectionProgressReporter;
import com.intellij.ide.CommandLineInspectionProjectConfigurator;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.download.NodeDownloadableInterpreterType;
import com.intellij.javascript.nodejs.interpreter.download.NodeJsDownloadService;
import com.intellij.javascript.nodejs.interpreter.download.NodeJsDownloadableInterpreter;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunProfileState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class NodeJsCommandLineInspectionProjectConfigurator implements CommandLineInspectionProjectConfigurator {

  @NotNull
  @Override
  public String getName() {
    return "nodejs";
  }

  @Override
  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getDescription() {
    return JavaScriptBundle.message("js.commandline.configure.nodejs");
  }

  @Override
  public void configureEnvironment(@NotNull ConfiguratorContext context) {
    // Only the first interpreter in the list is installed, and nothing happens when the list is
    // empty; the null argument is passed through as given.
    List<NodeJsDownloadableInterpreter> interpreters = NodeDownloadableInterpreterType.getInstance().getInterpretersIfActive();
    if (!interpreters.isEmpty()) {
      NodeJsDownloadService.Handler.install(interpreters.get(0), null);
    }
  }

  @Override
  public void configureProject(@NotNull Project project, @NotNull ConfiguratorContext context) {
    final CommandLineInspectionProgressReporter logger = context.getLogger();

    final Set<VirtualFile> packageJsons = PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles();
    // Reports the total count found, including files that the filter will later skip.
    context.getLogger().reportMessage(1, "Detected " + packageJsons.size() + " package.json files under the project to install dependencies");
    // Counts loop iterations, skipped files included, so the progress bar advances evenly over all
    // detected files.
    double processed = 0;
    final ProgressIndicator indicator = context.getProgressIndicator();
    indicator.setIndeterminate(false);
    for (VirtualFile packageJson : packageJsons) {
      // The fraction is taken before the file is processed. With 4 files the bar shows 0, 0.25,
      // 0.5 and 0.75, so it does not reach 1 inside the loop.
      indicator.setFraction(processed++ / packageJsons.size());
      // A true result from the filter means the file is excluded, not accepted.
      if (context.getVirtualFilesFilter().test(packageJson)) {
        logger.reportMessage(2, "File " + packageJson + " is skipped");
        continue;
      }
      try {
        // The interpreter and npm reference are looked up again for every file rather than once
        // before the loop.
        NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreterRef().resolveNotNull(project);
        final NodePackageRef npmPkgRef = NpmManager.getInstance(project).getPackageRef();
        final NodeTargetRun targetRun =
          new NodeTargetRun(interpreter, project, null, NodeTargetRunOptions.of(false));

        // Builds an npm install command line whose target is this package.json's path, with no
        // extra arguments and default environment variables.
        NpmRunProfileState.configureCommandLine(targetRun, "", npmPkgRef, packageJson.getPath(), NpmCommand.INSTALL,
                                                List.of(), "", EnvironmentVariablesData.DEFAULT);
        final OSProcessHandler processHandler = targetRun.startProcessEx().getProcessHandler();
        // Every chunk of process output, of whatever output type, is forwarded to the logger at
        // level 3.
        processHandler.addProcessListener(new ProcessAdapter() {
          @Override
          public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
            logger.reportMessage(3, event.getText());
          }
        });
        // The listener is attached before startNotify so that no early output is lost. waitFor
        // then blocks, so installs run strictly one after another.
        processHandler.startNotify();
        processHandler.waitFor();
        // Synchronous, recursive refresh so that the virtual file system sees the newly created
        // node_modules before the next step.
        packageJson.getParent().refresh(false, true);
      }
      catch (ExecutionException e) {
        logger.reportMessage(1, "Error while running npm install: " + e.getMessage());
      }
    }
  }
}
