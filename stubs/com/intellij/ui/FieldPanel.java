// Stand-in for the host platform's FieldPanel: a labelled text field with a browse button.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class FieldPanel extends JPanel {
  private final JTextField myTextField = new JTextField();

  /**
   * This stub ignores viewerDialogTitle and never runs documentListener, which the platform's
   * FieldPanel runs whenever the text changes.
   */
  public FieldPanel(@Nullable String labelText, @Nullable String viewerDialogTitle, @Nullable ActionListener browseButtonActionListener,
                    @Nullable Runnable documentListener) {
    super(new BorderLayout());
    if (labelText != null) add(new JLabel(labelText), BorderLayout.NORTH);
    add(myTextField, BorderLayout.CENTER);
    if (browseButtonActionListener != null) {
      JButton button = new JButton("...");
      button.addActionListener(browseButtonActionListener);
      add(button, BorderLayout.EAST);
    }
  }

  public String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }
}
