// Stand-in for the host platform's ColoredProcessHandler: a killable process handler that decodes its output's ANSI colour escapes, so a console shows the text in colour.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class ColoredProcessHandler extends KillableProcessHandler implements AnsiEscapeDecoder.ColoredTextAcceptor {
  private final AnsiEscapeDecoder myAnsiEscapeDecoder = new AnsiEscapeDecoder();

  public ColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public ColoredProcessHandler(@NotNull Process process, @NotNull String commandLine) {
    super(process, commandLine);
  }

  public ColoredProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  public ColoredProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset,
                               @Nullable java.util.Set<java.io.File> filesToDelete) {
    super(process, commandLine, charset, filesToDelete);
  }

  /** The text is handed on without its escapes, each run with the key of its colours; the runs of one text stay together. */
  @Override
  public synchronized void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
    myAnsiEscapeDecoder.escapeText(text, outputType, this);
  }

  @Override
  public void coloredTextAvailable(@NotNull String text, @NotNull Key attributes) {
    super.notifyTextAvailable(text, attributes);
  }
}
