// Stand-in for the host platform's LabeledComponent: a component with a label beside it (plain Swing: a BorderLayout panel).
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBLabel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class LabeledComponent<Comp extends JComponent> extends JPanel implements com.intellij.ui.PanelWithAnchor {
  private final JBLabel myLabel = new JBLabel();
  private Comp myComponent;
  private String myLabelLocation = BorderLayout.NORTH;
  private JComponent myAnchor;

  public LabeledComponent() {
    super(new BorderLayout());
    add(myLabel, myLabelLocation);
  }

  public static <Comp extends JComponent> @NotNull LabeledComponent<Comp> create(@NotNull Comp component, @NotNull String text) {
    return create(component, text, BorderLayout.NORTH);
  }

  public static <Comp extends JComponent> @NotNull LabeledComponent<Comp> create(@NotNull Comp component, @NotNull String text,
                                                                                 @NotNull String labelLocation) {
    LabeledComponent<Comp> labeledComponent = new LabeledComponent<>();
    labeledComponent.setComponent(component);
    labeledComponent.setText(text);
    labeledComponent.setLabelLocation(labelLocation);
    return labeledComponent;
  }

  public void setComponent(@NotNull Comp component) {
    if (myComponent != null) remove(myComponent);
    myComponent = component;
    add(component, BorderLayout.CENTER);
  }

  public Comp getComponent() {
    return myComponent;
  }

  public @NotNull JBLabel getLabel() {
    return myLabel;
  }

  public void setText(@Nullable String text) {
    myLabel.setText(text);
  }

  public String getText() {
    return myLabel.getText();
  }

  public @NotNull String getLabelLocation() {
    return myLabelLocation;
  }

  public void setLabelLocation(@NotNull String labelLocation) {
    myLabelLocation = labelLocation;
    remove(myLabel);
    add(myLabel, labelLocation);
  }

  public JComponent getAnchor() {
    return myAnchor;
  }

  public void setAnchor(@Nullable JComponent anchor) {
    // Only stores the anchor; the platform's LabeledComponent also hands it to its label, so
    // labels that share an anchor line up, which does not happen in this stub.
    myAnchor = anchor;
  }
}
