package com.intellij.javascript.nodejs;

import com.intellij.execution.filters.TextConsoleBuilderImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.terminal.TerminalExecutionConsole;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for node command lines: debug ports in node options, PATH, error texts.
 */
public final class NodeCommandLineUtil {
  private static final Pattern DEBUG_PORT_PATTERN = Pattern.compile("--(?:inspect|inspect-brk|debug|debug-brk)(?:=(?:[^\\s:]*:)?(\\d+))?(?=\\s|$)");
  private static final int DEFAULT_DEBUG_PORT = 9229;

  private NodeCommandLineUtil() {
  }

  /**
   * The port of the first --inspect/--inspect-brk/--debug option in the node options; 9229 when the
   * option names no port, -1 when there is no such option.
   */
  public static int findDebugPort(@Nullable String nodeOptions) {
    if (nodeOptions == null) {
      return -1;
    }
    Matcher matcher = DEBUG_PORT_PATTERN.matcher(nodeOptions);
    if (!matcher.find()) {
      return -1;
    }
    String port = matcher.group(1);
    return port != null ? Integer.parseInt(port) : DEFAULT_DEBUG_PORT;
  }

  /**
   * A console for the process's output: a terminal console for a process started in a pseudo terminal, else a plain one
   * (a viewer takes no input); the caller attaches it to the process.
   */
  public static @NotNull ConsoleView createConsole(@NotNull ProcessHandler processHandler, @NotNull Project project, boolean viewer) {
    if (shouldUseTerminalConsole(processHandler)) {
      return new TerminalExecutionConsole(project, null);
    }
    TextConsoleBuilderImpl builder = new TextConsoleBuilderImpl(project);
    builder.setViewer(viewer);
    return builder.getConsole();
  }

  /**
   * A process started in a pseudo terminal is shown in a terminal console.
   */
  public static boolean shouldUseTerminalConsole(@NotNull ProcessHandler processHandler) {
    return processHandler instanceof com.intellij.execution.process.BaseProcessHandler<?> handler &&
           handler.getProcess() instanceof com.pty4j.PtyProcess;
  }

  /**
   * Puts the interpreter's directory first on PATH, so that child processes find the same node.
   */
  public static void prependNodeDirToPATH(@NotNull Supplier<@Nullable String> pathGetter,
                                          @NotNull Consumer<@NotNull String> pathSetter,
                                          @NotNull NodeJsLocalInterpreter interpreter) {
    File nodeDir = new File(interpreter.getInterpreterSystemDependentPath()).getParentFile();
    if (nodeDir == null) {
      return;
    }
    String nodeDirPath = FileUtil.toSystemDependentName(nodeDir.getPath());
    String path = pathGetter.get();
    if (path == null || path.isEmpty()) {
      pathSetter.accept(nodeDirPath);
    }
    else if (!path.equals(nodeDirPath) && !path.startsWith(nodeDirPath + File.pathSeparator)) {
      pathSetter.accept(nodeDirPath + File.pathSeparator + path);
    }
  }

  public static @NotNull String formatErrorMessage(@NotNull String commandLinePresentation, @NotNull ProcessOutput output) {
    StringBuilder message = new StringBuilder("'").append(commandLinePresentation).append("'");
    message.append(" (exit code: ").append(output.getExitCode()).append(")");
    String stderr = output.getStderr().trim();
    if (!stderr.isEmpty()) {
      message.append("\nstderr: ").append(stderr);
    }
    String stdout = output.getStdout().trim();
    if (!stdout.isEmpty()) {
      message.append("\nstdout: ").append(stdout);
    }
    return message.toString();
  }
}
