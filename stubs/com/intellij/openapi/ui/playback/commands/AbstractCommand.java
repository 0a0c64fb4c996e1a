// Stand-in for the host platform's AbstractCommand: a playback command read from a script line, run on a context.
package com.intellij.openapi.ui.playback.commands;

import com.intellij.openapi.ui.playback.PlaybackContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class AbstractCommand {
  public AbstractCommand(@NotNull String text, int line) {
  }

  /** Runs the command; the promise settles when it has finished. */
  public final @NotNull Promise<Object> execute(@NotNull PlaybackContext context) {
    return _execute(context);
  }

  protected abstract @NotNull Promise<Object> _execute(@NotNull PlaybackContext context);
}
