// Stand-in for the host platform's TitledSeparator: a separator line with a title.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitledSeparator extends JPanel {
  private final JLabel myLabel = new JLabel();

  public TitledSeparator() {
    this("");
  }

  public TitledSeparator(String text) {
    super(new BorderLayout(4, 0));
    myLabel.setText(text);
    add(myLabel, BorderLayout.WEST);
    add(new JSeparator(), BorderLayout.CENTER);
  }

  public String getText() {
    return myLabel.getText();
  }

  public void setText(String text) {
    myLabel.setText(text);
  }
}
