/*
 * Runs stylelint as a Node.js process on one stylesheet and turns what it prints into editor
 * annotations. execute checks the file, the project and the working directory. In on-the-fly mode
 * it may postpone the run until config files are saved. It then validates the interpreter and
 * package and packs everything into StylelintSessionData. runProcess starts the process under a
 * progress title, using startProcess to build the command line, and sends the file text to stdin
 * unless the interpreter is Docker. It captures the output with a 10-second timeout and then
 * either builds a fix result or parses JSON problems. A failure at any step becomes a single
 * file-level warning; when a process was started, the warning carries an action to view its
 * command line and output.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.javascript.nodejs.execution.NodeProgressUtil;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.execution.ProcessWithCmdLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import com.intellij.lang.Language;
import com.intellij.lang.css.linter.stylelint.config.StylelintConfigFileChangeTracker;
import com.intellij.lang.css.linter.stylelint.config.StylelintUnsavedConfigFileManager;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterError;
import com.intellij.lang.javascript.linter.JSLinterExecutionSuppressor;
import com.intellij.lang.javascript.linter.JSLinterFileLevelAnnotation;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.lang.javascript.linter.JSLinterUtil;
import com.intellij.lang.javascript.linter.JsqtViewProcessOutputAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.text.SemVer;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two flags fixed at construction choose on-the-fly behaviour and fix mode; an instance holds
 * no other state, and every other helper is static.
 */
public class StylelintExternalRunner {
  private static final Logger LOG = Logger.getInstance(StylelintExternalRunner.class);

  private static final String FORMAT_PARAMETER = "-f";
  private static final String JSON_FORMAT = "json";

  private static final String SYNTAX = "--syntax";

  private static final String CONFIG = "--config";
  private static final String STDIN_FILENAME = "--stdin-filename";
  private static final String FIX = "--fix";

  @NlsSafe
  private static final String DEFAULT_ERROR_PREFIX = "Error: ";
  /**
   * Used by captureOutput for both the indicator and the non-indicator wait.
   */
  private static final int DEFAULT_TIMEOUT_MILLIS = 10 * 1_000; // 10 sec

  /**
   * When true, execute starts the config change tracker and may return null until unsaved
   * stylelint configs are saved.
   */
  private final boolean myIsOnTheFly;
  /**
   * When true, stylelint gets --fix instead of -f json, and the result is a StylelintFixResult
   * built from stdout rather than parsed problems.
   */
  private final boolean myRunStylelintFix;

  public StylelintExternalRunner(boolean isOnTheFly, boolean runStylelintFix) {
    myIsOnTheFly = isOnTheFly;
    myRunStylelintFix = runStylelintFix;
  }

  /**
   * Returns null when linting is skipped: the file is invalid or has no parent, the project is
   * disposed, there is no working directory, or configs are unsaved. Returns a file-level
   * annotation when interpreter or package validation fails, and otherwise the result of
   * stylelint.
   */
  @Nullable
  public JSLinterAnnotationResult execute(@NotNull JSLinterInput<StylelintState> input) {
    VirtualFile fileToLint = input.getVirtualFile();
    if (!fileToLint.isValid() || fileToLint.getParent() == null) return null;
    StylelintState state = input.getState();
    final Project project = input.getProject();
    if (project.isDisposed()) return null;

    // The working-directory lookup runs inside a read action, and a null result skips linting
    // without any message.
    final VirtualFile workingDirectory = ReadAction.compute(() -> StylelintUtil.findWorkingDirectory(fileToLint));
    if (workingDirectory == null) {
      return null;
    }

    if (myIsOnTheFly) {
      StylelintConfigFileChangeTracker changeTracker = project.getService(StylelintConfigFileChangeTracker.class);
      changeTracker.startIfNeeded();
    }

    // Batch runs skip this block because of the short-circuit. On-the-fly runs get false if the
    // project was disposed meanwhile or if requestSaveIfNeeded reports that the candidate configs
    // cannot be used yet.
    boolean canRun = !myIsOnTheFly || ReadAction.compute(() -> {
      if (project.isDisposed()) return false;
      Collection<VirtualFile> configs = StylelintUtil.getPossibleConfigs(workingDirectory);
      StylelintUnsavedConfigFileManager stylelintUnsavedConfigFileManager = project.getService(StylelintUnsavedConfigFileManager.class);
      return stylelintUnsavedConfigFileManager.requestSaveIfNeeded(configs);
    });
    if (!canRun) {
      LOG.debug("Stylelint postponed because of unsaved configs");
      return null;
    }

    NodeJsInterpreter interpreter = state.getInterpreterRef().resolve(project);

    // A validation problem is returned as an annotation before any process is started.
    JSLinterFileLevelAnnotation error = JSLinterUtil.validateInterpreterAndPackage(project, interpreter, state.getStylelintPackage(),
                                                                                   "stylelint", fileToLint);
    if (error != null) {
      return JSLinterAnnotationResult.create(input, error, null);
    }
    StylelintPackage stylelintPackage = StylelintPackage.fromNodePackage(project, state.getStylelintPackage());
    // The syntax may be null, and the content is the in-memory text from the input, which stdin
    // mode sends instead of the file on disk.
    StylelintSessionData sessionData = new StylelintSessionData(interpreter,
                                                                stylelintPackage,
                                                                workingDirectory,
                                                                state.getConfigFilePath(),
                                                                fileToLint,
                                                                input.getFileContent(),
                                                                suggestSyntax(input.getPsiFile()),
                                                                myRunStylelintFix
    );

    return stylelint(input, sessionData);
  }

  /**
   * Maps the language ID of a stylesheet file to stylelint's syntax name: "LESS" gives "less" and
   * "SCSS" gives "scss". Plain CSS, any other ID, and any file that is not a stylesheet give null,
   * so no --syntax option is added.
   */
  @Nullable
  private static String suggestSyntax(@NotNull PsiFile file) {
    if (file instanceof StylesheetFile) {
      Language language = file.getLanguage();
      String id = language.getID();

      if ("LESS".equals(id)) {
        return "less";
      }
      else if ("SCSS".equals(id)) {
        return "scss";
      }
    }
    return null;
  }

  private static JSLinterAnnotationResult stylelint(@NotNull JSLinterInput<StylelintState> input,
                                                    @NotNull StylelintSessionData sessionData) {
    long linterStartNanos = System.nanoTime();
    JSLinterAnnotationResult result = runProcess(input, sessionData);
    logEnd(linterStartNanos, result.getErrors().size());
    return result;
  }

  @NotNull
  private static JSLinterAnnotationResult runProcess(@NotNull JSLinterInput<StylelintState> input,
                                                     @NotNull StylelintSessionData sessionData) {
    // An execution suppressor can block the run for this package path; its annotation is then
    // returned and no process is started.
    JSLinterFileLevelAnnotation annotation =
      JSLinterExecutionSuppressor.annotationFromExecutionSuppressor(input.getProject(), input.getState().getStylelintPackage().getSystemDependentPath());
    if (annotation != null) {
      return JSLinterAnnotationResult.create(input, annotation, null);
    }

    try {
      String progressTitle = CssBundle.message("css.stylelint.starting.process.progress.title");
      ProcessWithCmdLine processWithCmdLine = NodeProgressUtil.runExecutionUnderProgress(
        input.getProject(),
        progressTitle,
        () -> startProcess(input.getProject(), sessionData)
      );
      KillableProcessHandler processHandler = processWithCmdLine.getProcessHandler();
      TargetedCommandLine commandLine = processWithCmdLine.getCommandLine();
      logStart(sessionData, processWithCmdLine.getCommandLinePresentation());

      // Docker interpreters skip this write, because startProcess passes them the file path
      // instead.
      if (supportStdinClosing(sessionData.getInterpreter())) {
        try {
          writeFileContentToStdin(processHandler, sessionData, commandLine.getCharset());
        }
        catch (IOException e) {
          LOG.warn(e);
          // The output is still captured after a failed write, so the view-output action shows
          // what the process printed, with the exception message added to stderr.
          ProcessOutput processOutput = captureOutput(processHandler);
          processOutput.appendStderr("\n" + e.getMessage() + "\n");
          return createFileLevelWarning(e.getMessage(), input, processWithCmdLine, processOutput);
        }
      }

      ProcessOutput processOutput = captureOutput(processHandler);

      SemVer version = sessionData.getStylelintPackage().getVersion();
      // From stylelint 16.0.0 the problems are read from stderr. For example, 16.2.1 gives true
      // and stderr is parsed, while 15.11.0 gives false and stdout is parsed. An unknown (null)
      // version is treated as older.
      boolean areProblemsReportedToStderr = version != null && version.isGreaterOrEqualThan(16, 0, 0);
      if (!areProblemsReportedToStderr) {
        final String stderr = processOutput.getStderr();
        // For versions below 16, any non-blank stderr is treated as a failure, even if stdout
        // holds results.
        if (!StringUtil.isEmptyOrSpaces(stderr)) {
          return createFileLevelWarning(stderr, input, processWithCmdLine, processOutput);
        }
      }

      final StylelintResultParser parser = new StylelintResultParser();
      // In fix mode the output is not parsed as problems; stdout goes straight to
      // StylelintFixResult.
      if (sessionData.isRunStylelintFix()) {
        return StylelintFixResult.create(processOutput.getStdout());
      }
      else {
        String textToParse = areProblemsReportedToStderr ? processOutput.getStderr() : processOutput.getStdout();
        try {
          List<JSLinterError> errors = parser.parse(textToParse);
          // A null list from the parser means no problem list was found. Blank output then counts
          // as a clean run with no errors, and anything else is shown as the warning text.
          if (errors == null) {
            if (StringUtil.isEmptyOrSpaces(textToParse)) {
              return JSLinterAnnotationResult.createLinterResult(input, Collections.emptyList(), null);
            }
            else {
              return createFileLevelWarning(textToParse, input, processWithCmdLine, processOutput);
            }
          }

          return JSLinterAnnotationResult.createLinterResult(input, errors, null);
        }
        catch (Exception e) {
          return createFileLevelWarning(e.getMessage(), input, processWithCmdLine, processOutput);
        }
      }
    }
    catch (ExecutionException e) {
      return createFileLevelWarning(e.getMessage(), input);
    }
  }

  /**
   * Encodes the content with the command line's charset and closes stdin through
   * try-with-resources, so stylelint sees end of input. A missing input stream throws
   * NullPointerException. A write failure is rethrown with the full file content appended to the
   * message.
   */
  private static void writeFileContentToStdin(@NotNull ProcessHandler processHandler,
                                              @NotNull StylelintSessionData sessionData,
                                              @NotNull Charset charset
  ) throws IOException {
    String fileContent = sessionData.getFileToLintContent();
    try (OutputStream stdin = Objects.requireNonNull(processHandler.getProcessInput())) {
      stdin.write(fileContent.getBytes(charset));
      stdin.flush();
    }
    catch (IOException e) {
      throw new IOException("Failed to write file content to stdin" + "\n\n" + fileContent, e);
    }
  }

  /**
   * Builds the command in order: the stylelint main entry script, then --fix or "-f json", an
   * optional --config, and --syntax only for versions below 14. Last comes either
   * "--stdin-filename" with the relative path or the file path itself. For example, a local
   * interpreter linting src/a.scss with a config gives "... -f json --config <path>
   * --stdin-filename src/a.scss".
   */
  @NotNull
  private static ProcessWithCmdLine startProcess(@NotNull Project project,
                                                 @NotNull StylelintSessionData sessionData
  ) throws ExecutionException {
    NodeTargetRun targetRun = new NodeTargetRun(sessionData.getInterpreter(), project, null, NodeTargetRunOptions.of(false));
    TargetedCommandLineBuilder commandLineBuilder = targetRun.getCommandLineBuilder();

    File workingDir = VfsUtilCore.virtualToIoFile(sessionData.getWorkingDir());
    commandLineBuilder.setWorkingDirectory(targetRun.path(workingDir.getAbsolutePath()));

    // The entry script is added before any option so that the options that follow go to stylelint.
    sessionData.getStylelintPackage().addMainEntryJsFile(targetRun);

    if (sessionData.isRunStylelintFix()) {
      commandLineBuilder.addParameter(FIX);
    }
    else {
      commandLineBuilder.addParameters(FORMAT_PARAMETER, JSON_FORMAT);
    }

    // An empty config path adds no --config option; a non-empty one is mapped to the target's path
    // form.
    String configurationFilePath = FileUtil.toSystemDependentName(sessionData.getConfigFilePath());
    if (!configurationFilePath.isEmpty()) {
      commandLineBuilder.addParameter(CONFIG);
      commandLineBuilder.addParameter(targetRun.path(configurationFilePath));
    }

    SemVer stylelintVersion = sessionData.getStylelintPackage().getPackage().getVersion(project);
    // Worked values: version 13.13.1 gives true, 14.0.0 gives false, and an unknown version gives
    // false, so --syntax is then never added.
    boolean alwaysRunWithSyntax =
      stylelintVersion != null && !stylelintVersion.isGreaterOrEqualThan(14, 0, 0);

    if (alwaysRunWithSyntax && sessionData.getSyntax() != null) {
      commandLineBuilder.addParameters(SYNTAX, sessionData.getSyntax());
    }

    String fileToLintPath = FileUtil.toSystemDependentName(sessionData.getFileToLint().getPath());
    if (supportStdinClosing(targetRun.getInterpreter())) {
      // If no relative path exists from the working directory to the file, --stdin-filename is
      // left out, but the content is still written to stdin.
      String relativePath =
        FileUtil.getRelativePath(workingDir.getAbsolutePath(), fileToLintPath, File.separatorChar);
      if (relativePath != null) {
        commandLineBuilder.addParameters(STDIN_FILENAME, relativePath);
      }
    }
    else {
      // the file is passed by path, so unsaved changes must reach the disk first
      ApplicationManager.getApplication().invokeAndWait(() -> FileDocumentManager.getInstance().saveAllDocuments());
      // The path is mapped through targetRun so it resolves inside the interpreter's target
      // environment.
      commandLineBuilder.addParameter(targetRun.path(fileToLintPath));
    }

    return targetRun.startProcessEx();
  }

  /**
   * Waits for the process to finish, for at most DEFAULT_TIMEOUT_MILLIS. When a progress indicator
   * is active on this thread it is passed to the runner, so the wait follows that indicator.
   */
  @NotNull
  private static ProcessOutput captureOutput(@NotNull BaseOSProcessHandler processHandler) {
    CapturingProcessRunner runner = new CapturingProcessRunner(processHandler);
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    ProcessOutput processOutput = indicator != null ? runner.runProcess(indicator, DEFAULT_TIMEOUT_MILLIS)
                                                    : runner.runProcess(DEFAULT_TIMEOUT_MILLIS);
    return processOutput;
  }

  /**
   * Only Docker interpreters are excluded; every other interpreter, local or remote, receives the
   * file through stdin.
   */
  private static boolean supportStdinClosing(@NotNull NodeJsInterpreter interpreter) {
    return !NodeJsRemoteInterpreter.isDocker(interpreter);
  }

  @NotNull
  private static JSLinterAnnotationResult createFileLevelWarning(@NotNull @InspectionMessage String message,
                                                                 @NotNull JSLinterInput<StylelintState> input) {
    return JSLinterAnnotationResult.create(input, new JSLinterFileLevelAnnotation(message), null);
  }

  /**
   * Builds a warning whose action lets the user view the command line, process handler and
   * captured output. The shown text is the first line of the message, with a leading "Error: "
   * removed and then decapitalized. For example, "Error: No configuration provided for /a.css\n at
   * ..." becomes "no configuration provided for /a.css".
   */
  @NotNull
  private static JSLinterAnnotationResult createFileLevelWarning(@NotNull String message,
                                                                 @NotNull JSLinterInput<StylelintState> input,
                                                                 @NotNull ProcessWithCmdLine processWithCmdLine,
                                                                 @NotNull ProcessOutput processOutput
  ) {
    JsqtViewProcessOutputAction action = new JsqtViewProcessOutputAction(
      JavaScriptBundle.message("javascript.linter.error.failed.to.lint", input.getVirtualFile().getPath()),
      JavaScriptLanguageIcons.FileTypes.Stylelint,
      processWithCmdLine.buildGeneralCommandLine(),
      processWithCmdLine.getProcessHandler(),
      processOutput
    );

    String shortMessage = StringUtil.splitByLines(message)[0];
    shortMessage = StringUtil.trimStart(shortMessage, DEFAULT_ERROR_PREFIX);
    shortMessage = StringUtil.decapitalize(shortMessage);

    return JSLinterAnnotationResult.create(
      input,
      new JSLinterFileLevelAnnotation(shortMessage, action).withIcon(JavaScriptLanguageIcons.FileTypes.Stylelint),
      null
    );
  }

  /**
   * Debug-logs the package version, the file path and the command line as it is presented.
   */
  private static void logStart(@NotNull StylelintSessionData sessionData, @NotNull String commandLine) {
    String packageVersion = sessionData.getStylelintPackage().getVersionStr();
    String filepath = sessionData.getFileToLint().getPath();

    LOG.debug(String.format("Running stylelint@%s at %s$ %s", packageVersion, filepath, commandLine));
  }

  private static void logEnd(long linterStartNanos, int resultSize) {
    long durationMillis = TimeoutUtil.getDurationMillis(linterStartNanos);
    // The bundle prefix is joined to the format string before String.format fills in the duration
    // in milliseconds and the problem count.
    String message = CssBundle.message("css.stylelint.message.prefix") + " done in %d ms, found %d problems";
    LOG.debug(String.format(message, durationMillis, resultSize));
  }
}
