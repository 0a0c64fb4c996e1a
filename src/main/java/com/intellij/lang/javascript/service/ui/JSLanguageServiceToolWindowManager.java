package com.intellij.lang.javascript.service.ui;

import com.intellij.lang.javascript.integration.JSAnnotationError;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The language service's tool window: the errors it reported last and what it is working on now.
 * Called on the UI thread.
 */
public class JSLanguageServiceToolWindowManager extends JPanel {
  private final DefaultListModel<String> myErrors = new DefaultListModel<>();
  private final JLabel myProgress = new JLabel();

  public JSLanguageServiceToolWindowManager() {
    super(new BorderLayout());
    add(new JScrollPane(new JList<>(myErrors)), BorderLayout.CENTER);
    add(myProgress, BorderLayout.SOUTH);
  }

  /**
   * Replaces the shown errors; with setActive the window is shown.
   */
  public void logCurrentErrors(@NotNull List<JSAnnotationError> errors, boolean setActive) {
    myErrors.clear();
    for (JSAnnotationError error : errors) {
      String path = error.getAbsoluteFilePath();
      myErrors.addElement(path != null ? path + ":" + (error.getLine() + 1) + ": " + error.getDescription() : error.getDescription());
    }
    if (setActive) setVisible(true);
  }

  public void setProgressText(@Nullable String text) {
    myProgress.setText(text == null ? "" : text);
  }
}
