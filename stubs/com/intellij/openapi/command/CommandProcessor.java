// Stand-in for the host platform's CommandProcessor: runs changes as named undoable commands (here the change just runs).
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static @NotNull CommandProcessor getInstance() {
    return INSTANCE;
  }

  /**
   * Name and group are ignored, so nothing merges into one undo step as in the platform.
   */
  public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId) {
    runnable.run();
  }

  public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId,
                             @Nullable com.intellij.openapi.editor.Document document) {
    runnable.run();
  }

  public void executeCommand(@Nullable Project project, @NotNull Runnable runnable, @Nullable String name, @Nullable Object groupId,
                             @NotNull UndoConfirmationPolicy confirmationPolicy) {
    runnable.run();
  }

  public void runUndoTransparentAction(@NotNull Runnable action) {
    action.run();
  }
}
