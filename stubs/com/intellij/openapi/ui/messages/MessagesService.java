// Stand-in for the host platform's MessagesService: message and password dialogs, shown with JOptionPane.
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JLabel;
import java.awt.BorderLayout;
import java.awt.Component;

public class MessagesService {
  private static final MessagesService ourInstance = new MessagesService();

  public static @NotNull MessagesService getInstance() {
    return ourInstance;
  }

  /**
   * The index of the chosen option, or -1 when the dialog was closed.
   */
  public int showMessageDialog(@Nullable Project project,
                               @Nullable Component parentComponent,
                               @Nullable String message,
                               @Nullable String title,
                               String @NotNull [] options,
                               int defaultOptionIndex,
                               int focusedOptionIndex,
                               @Nullable Icon icon,
                               @Nullable Object doNotAskOption,
                               boolean alwaysUseIdeaUI,
                               @Nullable String helpId) {
    // The project, focused option, do-not-ask option, IDE look and help id are ignored here, while
    // the platform shows a do-not-ask check box when one is given.
    return JOptionPane.showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, icon,
                                        options, defaultOptionIndex >= 0 && defaultOptionIndex < options.length ? options[defaultOptionIndex] : null);
  }

  /**
   * The entered password, or null when cancelled.
   */
  public @Nullable String showPasswordDialog(@Nullable Project project,
                                             @Nullable String message,
                                             @Nullable String title,
                                             @Nullable Icon icon,
                                             @Nullable Object validator) {
    // The validator is ignored in this stub, so any text is accepted, while the platform uses it
    // to decide whether OK can be pressed.
    JPasswordField field = new JPasswordField(24);
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.add(new JLabel(message), BorderLayout.NORTH);
    panel.add(field, BorderLayout.CENTER);
    int result = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return result == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
  }
}
