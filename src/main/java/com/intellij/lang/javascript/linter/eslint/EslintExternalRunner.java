package com.intellij.lang.javascript.linter.eslint;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.execution.ProcessWithCmdLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterError;
import com.intellij.lang.javascript.linter.JSLinterExecutionSuppressor;
import com.intellij.lang.javascript.linter.JSLinterFileLevelAnnotation;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.lang.javascript.linter.JSLinterUtil;
import com.intellij.lang.javascript.linter.JsqtViewProcessOutputAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs ESLint (or StandardJS, which is ESLint with fixed rules) with Node.js on a file's text, given through stdin,
 * from the folder of the nearest package.json: to read its JSON report of problems, or to get the fixed text.
 */
public final class EslintExternalRunner {
  private static final String ESLINT = "eslint";
  private static final String STANDARD = "standard";
  private static final int DEFAULT_TIMEOUT_MILLIS = 30 * 1_000;

  private final boolean myStandard;

  public EslintExternalRunner(boolean standard) {
    myStandard = standard;
  }

  /**
   * The problems ESLint reports for the file, or a problem of the whole file where it could not run; null for a
   * file that cannot be linted.
   */
  public @Nullable JSLinterAnnotationResult execute(@NotNull JSLinterInput<EslintState> input) {
    Object outcome = run(input, false);
    if (!(outcome instanceof ProcessWithOutput run)) return (JSLinterAnnotationResult)outcome;
    String stdout = run.output().getStdout();
    try {
      List<JSLinterError> errors = new EslintResultParser().parse(stdout);
      if (errors == null) {
        // no report: the process printed a message instead (ESLint's own failures go to stderr)
        String message = StringUtil.isEmptyOrSpaces(run.output().getStderr()) ? stdout : run.output().getStderr();
        if (StringUtil.isEmptyOrSpaces(message)) return JSLinterAnnotationResult.createLinterResult(input, List.of(), null);
        return createFileLevelWarning(message, input, run);
      }
      return JSLinterAnnotationResult.createLinterResult(input, errors, null);
    }
    catch (Exception e) {
      return createFileLevelWarning(Objects.requireNonNullElse(e.getMessage(), e.toString()), input, run);
    }
  }

  /**
   * The file's text with the linter's fixes; null where nothing was fixed or the linter could not run.
   */
  public @Nullable String fix(@NotNull JSLinterInput<EslintState> input) {
    Object outcome = run(input, true);
    if (!(outcome instanceof ProcessWithOutput run)) return null;
    String stdout = run.output().getStdout();
    if (myStandard) {
      // StandardJS prints the fixed text itself
      return StringUtil.isEmptyOrSpaces(stdout) ? null : stdout;
    }
    try {
      return new EslintResultParser().parseFixedText(stdout);
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * The options after the linter's script: the file's text from stdin under its path relative to the working
   * folder; for ESLint the JSON report (with the fixed text when fixing), the additional rules directory and the
   * extra options; for StandardJS, --fix prints the fixed text.
   */
  @NotNull
  List<String> buildParameters(@NotNull EslintState state, @Nullable String relativePath, boolean fix) {
    List<String> parameters = new ArrayList<>();
    parameters.add("--stdin");
    if (myStandard) {
      if (fix) parameters.add("--fix");
      return parameters;
    }
    if (relativePath != null) {
      parameters.add("--stdin-filename");
      parameters.add(relativePath);
    }
    parameters.add("--format");
    parameters.add("json");
    if (fix) parameters.add("--fix-dry-run");
    if (!state.getAdditionalRulesDirPath().isEmpty()) {
      parameters.add("--rulesdir");
      parameters.add(FileUtil.toSystemDependentName(state.getAdditionalRulesDirPath()));
    }
    parameters.addAll(ParametersListUtil.parse(state.getExtraOptions()));
    return parameters;
  }

  /**
   * The process and its output, or the result to show instead (a problem of the whole file, or null).
   */
  private @Nullable Object run(@NotNull JSLinterInput<EslintState> input, boolean fix) {
    VirtualFile fileToLint = input.getVirtualFile();
    if (!fileToLint.isValid() || fileToLint.getParent() == null) return null;
    Project project = input.getProject();
    if (project.isDisposed()) return null;
    VirtualFile workingDirectory = ReadAction.compute(() -> findWorkingDirectory(fileToLint));
    EslintState state = input.getState();
    NodeJsInterpreter interpreter = state.getInterpreterRef().resolve(project);
    String packageName = myStandard ? STANDARD : ESLINT;
    JSLinterFileLevelAnnotation error = JSLinterUtil.validateInterpreterAndPackage(project, interpreter, state.getEslintPackage(),
                                                                                   packageName, fileToLint);
    if (error != null) {
      return JSLinterAnnotationResult.create(input, error, null);
    }
    JSLinterFileLevelAnnotation suppressed =
      JSLinterExecutionSuppressor.annotationFromExecutionSuppressor(project, state.getEslintPackage().getSystemDependentPath());
    if (suppressed != null) {
      return JSLinterAnnotationResult.create(input, suppressed, null);
    }
    try {
      NodeTargetRun targetRun = new NodeTargetRun(interpreter, project, null, NodeTargetRunOptions.of(false));
      TargetedCommandLineBuilder commandLineBuilder = targetRun.getCommandLineBuilder();
      File workingDir = VfsUtilCore.virtualToIoFile(workingDirectory);
      commandLineBuilder.setWorkingDirectory(targetRun.path(workingDir.getAbsolutePath()));
      NodePackage linterPackage = state.getEslintPackage();
      File binFile = linterPackage.findBinFile(packageName, myStandard ? "bin/cmd.cjs" : "bin/eslint.js");
      if (binFile == null) {
        throw new ExecutionException(JavaScriptBundle.message("dialog.message.please.specify.eslint.package.correctly", packageName));
      }
      commandLineBuilder.addParameter(targetRun.path(binFile.getAbsolutePath()));
      String relativePath = FileUtil.getRelativePath(workingDir.getAbsolutePath(), FileUtil.toSystemDependentName(fileToLint.getPath()),
                                                     File.separatorChar);
      for (String parameter : buildParameters(state, relativePath, fix)) {
        commandLineBuilder.addParameter(parameter);
      }
      ProcessWithCmdLine processWithCmdLine = targetRun.startProcessEx();
      KillableProcessHandler processHandler = processWithCmdLine.getProcessHandler();
      ProcessOutput output;
      try (OutputStream stdin = Objects.requireNonNull(processHandler.getProcessInput())) {
        stdin.write(input.getFileContent().getBytes(processWithCmdLine.getCommandLine().getCharset()));
      }
      catch (IOException e) {
        output = captureOutput(processHandler);
        return createFileLevelWarning("Failed to write file content to stdin: " + e.getMessage(), input,
                                      new ProcessWithOutput(processWithCmdLine, output));
      }
      output = captureOutput(processHandler);
      return new ProcessWithOutput(processWithCmdLine, output);
    }
    catch (ExecutionException e) {
      return JSLinterAnnotationResult.create(input, new JSLinterFileLevelAnnotation(Objects.requireNonNullElse(e.getMessage(), e.toString())),
                                             null);
    }
  }

  /**
   * The folder ESLint runs from: the nearest folder above the file with a package.json, else the file's folder.
   */
  private static @NotNull VirtualFile findWorkingDirectory(@NotNull VirtualFile file) {
    VirtualFile parent = file.getParent();
    for (VirtualFile dir = parent; dir != null; dir = dir.getParent()) {
      if (dir.findChild("package.json") != null) return dir;
    }
    return parent;
  }

  private static @NotNull ProcessOutput captureOutput(@NotNull KillableProcessHandler processHandler) {
    CapturingProcessRunner runner = new CapturingProcessRunner(processHandler);
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    return indicator != null ? runner.runProcess(indicator, DEFAULT_TIMEOUT_MILLIS) : runner.runProcess(DEFAULT_TIMEOUT_MILLIS);
  }

  /**
   * A problem of the whole file: the first line of the message, with an action that shows the process's output.
   */
  private @NotNull JSLinterAnnotationResult createFileLevelWarning(@NotNull String message,
                                                                   @NotNull JSLinterInput<EslintState> input,
                                                                   @NotNull ProcessWithOutput run) {
    JsqtViewProcessOutputAction action = new JsqtViewProcessOutputAction(
      JavaScriptBundle.message("javascript.linter.error.failed.to.lint", input.getVirtualFile().getPath()),
      JavaScriptLanguageIcons.FileTypes.Eslint,
      run.process().buildGeneralCommandLine(),
      run.process().getProcessHandler(),
      run.output()
    );
    String shortMessage = StringUtil.splitByLines(message)[0];
    return JSLinterAnnotationResult.create(
      input,
      new JSLinterFileLevelAnnotation((myStandard ? "StandardJS: " : "ESLint: ") + shortMessage, action)
        .withIcon(JavaScriptLanguageIcons.FileTypes.Eslint),
      null
    );
  }

  private record ProcessWithOutput(@NotNull ProcessWithCmdLine process, @NotNull ProcessOutput output) {
  }
}
