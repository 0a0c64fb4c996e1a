// Stand-in for the host platform's StatusPanel: a label that shows the progress, success or failure of a background action.
package com.intellij.ui;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class StatusPanel extends JPanel {
  private final JLabel myLabel = new JLabel();

  public StatusPanel() {
    super(new BorderLayout());
    add(myLabel, BorderLayout.CENTER);
  }

  /** Shows [text] while the action runs; the returned action ends it. */
  public Action progress(@Nls String text, boolean showCancel) {
    myLabel.setText(text);
    return new Action();
  }

  public @Nls String getText() {
    return myLabel.getText();
  }

  public class Action {
    public void done() {
      myLabel.setText("");
    }

    public void failed(@Nullable @Nls String message) {
      myLabel.setText(message);
    }
  }
}
