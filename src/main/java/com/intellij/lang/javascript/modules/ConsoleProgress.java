/*
 * Marks a console as busy while its process runs. install sets the wait cursor on the console
 * component at once and registers a listener that restores the default cursor when the process
 * terminates.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.application.ApplicationManager;

import java.awt.Cursor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Shows that a console's process is still at work: the console has the busy cursor until the process ends.
 */
public final class ConsoleProgress {
  private ConsoleProgress() {
  }

  public static void install(@NotNull ConsoleView console, @NotNull ProcessHandler handler) {
    JComponent component = console.getComponent();
    component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // The termination event can arrive off the event thread, so the cursor is reset later on
        // the event thread, as Swing requires.
        ApplicationManager.getApplication().invokeLater(() -> component.setCursor(Cursor.getDefaultCursor()));
      }
    });
  }
}
