// Stand-in for the host platform's Messages: simple input and error dialogs, shown with JOptionPane.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.Component;

public final class Messages {
  private Messages() {
  }

  public static @Nullable String showInputDialog(@Nullable Component parent, @Nullable String message, @Nullable String title, @Nullable Icon icon) {
    return (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, null);
  }

  public static void showInfoMessage(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title) {
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static @Nullable Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static void showErrorDialog(@Nullable Component parent, @Nullable String message, @Nullable String title) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }
}
