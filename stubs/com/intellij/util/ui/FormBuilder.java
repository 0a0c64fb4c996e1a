// Stand-in for the host platform's FormBuilder: a form of labelled rows laid out one under another (plain Swing: GridBagLayout).
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;
  private boolean myAlignLabelOnRight;
  private int myHorizontalGap = 4;
  private int myVerticalGap = 2;

  public static @NotNull FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public @NotNull FormBuilder setHorizontalGap(int horizontalGap) {
    myHorizontalGap = horizontalGap;
    return this;
  }

  public @NotNull FormBuilder setVerticalGap(int verticalGap) {
    myVerticalGap = verticalGap;
    return this;
  }

  public @NotNull FormBuilder setAlignLabelOnRight(boolean alignLabelOnRight) {
    myAlignLabelOnRight = alignLabelOnRight;
    return this;
  }

  public @NotNull FormBuilder addLabeledComponent(@Nullable String labelText, @NotNull JComponent component) {
    JLabel label = new JLabel(labelText == null ? "" : labelText);
    label.setHorizontalAlignment(myAlignLabelOnRight ? JLabel.RIGHT : JLabel.LEFT);
    label.setLabelFor(component);
    return addLabeledComponent(label, component);
  }

  public @NotNull FormBuilder addLabeledComponent(@Nullable JComponent label, @NotNull JComponent component) {
    if (label != null) {
      myPanel.add(label, constraints(0, 1, 0));
      myPanel.add(component, constraints(1, 1, 1));
    }
    else {
      myPanel.add(component, constraints(0, 2, 1));
    }
    myRow++;
    return this;
  }

  public @NotNull FormBuilder addComponent(@NotNull JComponent component) {
    return addLabeledComponent((JComponent)null, component);
  }

  public @NotNull FormBuilder addSeparator(int topInset) {
    GridBagConstraints constraints = constraints(0, 2, 1);
    constraints.insets = new Insets(topInset, 0, 0, 0);
    myPanel.add(new JSeparator(), constraints);
    myRow++;
    return this;
  }

  public @NotNull JPanel getPanel() {
    return myPanel;
  }

  private GridBagConstraints constraints(int column, int width, double weightX) {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = column;
    constraints.gridy = myRow;
    constraints.gridwidth = width;
    constraints.weightx = weightX;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(myVerticalGap, column == 0 ? 0 : myHorizontalGap, myVerticalGap, 0);
    return constraints;
  }

  public @NotNull FormBuilder addLabeledComponent(@Nullable String labelText, @NotNull JComponent component, int topInset) {
    // A positive topInset here adds a separator line above the row, with that top inset. The
    // platform's FormBuilder uses topInset only as extra space above the row and draws no line.
    if (topInset > 0) addSeparator(topInset);
    return addLabeledComponent(labelText, component);
  }
}
