// Stand-in for the host platform's RevealFileAction: shows a file in the system's file manager (where the desktop can).
package com.intellij.ide.actions;

import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public final class RevealFileAction {
  private RevealFileAction() {
  }

  public static void openFile(@NotNull File file) {
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) return;
    try {
      Desktop.getDesktop().open(file);
    }
    catch (IOException ignored) {
    }
  }

  public static void openFile(@NotNull java.nio.file.Path file) {
    openFile(file.toFile());
  }
}
