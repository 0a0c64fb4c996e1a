// Stand-in for the host platform's TwoStepConfirmationDialog: a message dialog with an icon, a message, a check box and
// one button for each option (the default and focused option change nothing here). Choosing option i (or closing the window: -1) gives the exit code exitFunc(i, checkBox).
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.PairFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * Puts all content in the north panel: the icon beside a column holding the message label, skipped
 * when empty, and a check box hidden without text. Each option becomes a button that closes with
 * the exit function's result, or the bare index without one; closing otherwise reports the result
 * for -1.
 */
public class TwoStepConfirmationDialog extends DialogWrapper {
  protected final String myMessage;
  protected final String @NotNull [] myOptions;
  protected final @Nullable Icon myIcon;
  private final @Nullable String myCheckboxText;
  private final boolean myChecked;
  private final @Nullable PairFunction<Integer, JCheckBox, Integer> myExitFunc;
  private JCheckBox myCheckBox;
  private Integer myExitCode;

  public TwoStepConfirmationDialog(String message, String title, String @NotNull [] options, @Nullable String checkboxText, boolean checked,
                                   int defaultOptionIndex, int focusedOptionIndex, @Nullable Icon icon,
                                   @Nullable PairFunction<Integer, JCheckBox, Integer> exitFunc) {
    super((Project)null);
    myMessage = message == null ? "" : message;
    myOptions = options;
    myCheckboxText = checkboxText;
    myChecked = checked;
    myIcon = icon;
    myExitFunc = exitFunc;
    setTitle(title);
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return null;
  }

  @Override
  protected @Nullable JComponent createNorthPanel() {
    JPanel panel = createIconPanel();
    JPanel messagePanel = createMessagePanel();
    messagePanel.add(createCheckComponent());
    panel.add(messagePanel, BorderLayout.CENTER);
    return panel;
  }

  protected @NotNull JPanel createIconPanel() {
    JPanel panel = new JPanel(new BorderLayout(12, 0));
    if (myIcon != null) panel.add(new JLabel(myIcon), BorderLayout.WEST);
    return panel;
  }

  protected @NotNull JPanel createMessagePanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    if (!myMessage.isEmpty()) panel.add(new JLabel(myMessage));
    return panel;
  }

  protected @NotNull JComponent createCheckComponent() {
    myCheckBox = new JCheckBox(myCheckboxText, myChecked);
    myCheckBox.setVisible(myCheckboxText != null);
    return myCheckBox;
  }

  @Override
  protected Action @NotNull [] createActions() {
    Action[] actions = new Action[myOptions.length];
    for (int i = 0; i < myOptions.length; i++) {
      int option = i;
      actions[i] = new AbstractAction(myOptions[i]) {
        @Override
        public void actionPerformed(ActionEvent e) {
          myExitCode = exitCodeOf(option);
          close(myExitCode);
        }
      };
    }
    return actions;
  }

  @Override
  public int getExitCode() {
    return myExitCode != null ? myExitCode : exitCodeOf(-1);
  }

  private int exitCodeOf(int option) {
    if (myCheckBox == null) myCheckBox = new JCheckBox(myCheckboxText, myChecked);
    return myExitFunc == null ? option : myExitFunc.fun(option, myCheckBox);
  }
}
