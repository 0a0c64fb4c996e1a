// Stand-in for the host platform's Messages: simple input and error dialogs, shown with JOptionPane.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.Component;

public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;
  public static final String CANCEL_BUTTON = "Cancel";

  protected Messages() {
  }

  public static int showOkCancelDialog(@Nullable String message, @Nullable String title, @Nullable String okText, @Nullable String cancelText,
                                       @Nullable Icon icon) {
    return showOkCancelDialog(null, message, title, okText, cancelText, icon);
  }

  public static void showInfoMessage(@Nullable String message, @Nullable String title) {
    showInfoMessage(null, message, title);
  }

  public static void showErrorDialog(@Nullable String message, @Nullable String title) {
    showErrorDialog((Component)null, message, title);
  }

  public static @Nullable Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  /**
   * Returns OK when the first button is chosen, CANCEL otherwise; with no screen (headless) the dialog cannot be shown and
   * the answer is the test dialog's, else CANCEL.
   */
  public static int showOkCancelDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title,
                                       @Nullable String okText, @Nullable String cancelText, @Nullable Icon icon) {
    if (java.awt.GraphicsEnvironment.isHeadless()) return TestDialogManager.getTestDialog() != null ? TestDialogManager.getTestDialog().show(message) : CANCEL;
    Object[] options = {okText, cancelText};
    int choice = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon, options, options[0]);
    return choice == 0 ? OK : CANCEL;
  }

  public static @Nullable String showInputDialog(@Nullable Component parent, @Nullable String message, @Nullable String title, @Nullable Icon icon) {
    return (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, null);
  }

  /** The text entered; null when cancelled or with no screen. */
  public static @Nullable String showInputDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message,
                                                 @Nullable String title, @Nullable Icon icon) {
    return showInputDialog(project, message, title, icon, null, null);
  }

  public static void showMessageDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title,
                                       @Nullable Icon icon) {
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE, icon);
  }

  /** With no screen (headless) the message goes to the test dialog, if one is set. */
  public static void showInfoMessage(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title) {
    if (java.awt.GraphicsEnvironment.isHeadless()) {
      if (TestDialogManager.getTestDialog() != null) TestDialogManager.getTestDialog().show(message);
      return;
    }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static @Nullable Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static @org.jetbrains.annotations.NotNull Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static String getOkButton() {
    return "OK";
  }

  /**
   * Shows the message with the given buttons; returns the index of the chosen one, -1 when closed or with no screen.
   */
  public static int showDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title,
                               String @org.jetbrains.annotations.NotNull [] options, int defaultOptionIndex, @Nullable Icon icon) {
    if (java.awt.GraphicsEnvironment.isHeadless()) return -1;
    return JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon, options,
                                        options.length > defaultOptionIndex ? options[defaultOptionIndex] : null);
  }

  public static void showWarningDialog(@Nullable Component parent, @Nullable String message, @Nullable String title) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
  }

  public static void showWarningDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title) {
    showWarningDialog((Component)null, message, title);
  }

  public static void showErrorDialog(@Nullable Component parent, @Nullable String message, @Nullable String title) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void showErrorDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title) {
    showErrorDialog((Component)null, message, title);
  }

  public static @Nullable Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  /** Returns YES when Yes is chosen, NO otherwise; with no screen (headless) the answer is NO. */
  public static int showYesNoDialog(@Nullable String message, @Nullable String title, @Nullable Icon icon) {
    return showYesNoDialog(null, message, title, icon);
  }

  /** Returns YES when Yes is chosen, NO otherwise; with no screen (headless) the answer is NO. */
  public static int showYesNoDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message, @Nullable String title,
                                    @Nullable Icon icon) {
    if (java.awt.GraphicsEnvironment.isHeadless()) return NO;
    int choice = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return choice == JOptionPane.YES_OPTION ? YES : NO;
  }

  /** The text entered, once the validator lets the dialog close; null when cancelled or with no screen. */
  public static @Nullable String showInputDialog(@Nullable String message, @Nullable String title, @Nullable Icon icon,
                                                 @Nullable String initialValue, @Nullable InputValidator validator) {
    return showInputDialog((com.intellij.openapi.project.Project)null, message, title, icon, initialValue, validator);
  }

  public static @Nullable String showInputDialog(@Nullable com.intellij.openapi.project.Project project, @Nullable String message,
                                                 @Nullable String title, @Nullable Icon icon, @Nullable String initialValue,
                                                 @Nullable InputValidator validator) {
    if (java.awt.GraphicsEnvironment.isHeadless()) return null;
    String value = initialValue;
    while (true) {
      value = (String)JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, value);
      if (value == null || validator == null || validator.canClose(value)) return value;
    }
  }
}
