// Stand-in for the host platform's FilterComponent: a "Name: value" label that shows a filter's current value (or its empty value).
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.function.Supplier;

public abstract class FilterComponent extends JPanel {
  public enum DrawLabelMode {ALWAYS, WHEN_VALUE_NOT_SET, NEVER}

  private final Supplier<String> myDisplayName;
  private final JLabel myNameLabel = new JLabel();
  private final JLabel myValueLabel = new JLabel();

  protected FilterComponent(@NotNull Supplier<String> displayName) {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    myDisplayName = displayName;
  }

  public @NotNull JComponent initUi() {
    add(myNameLabel);
    add(myValueLabel);
    setBorder(createUnfocusedBorder());
    setFocusable(true);
    updateLabels();
    return this;
  }

  /** Shows the current value (or the empty value), with the name as the draw-label mode says. */
  protected void updateLabels() {
    String text = getCurrentText();
    boolean valueSet = text != null && !text.isEmpty();
    DrawLabelMode mode = shouldDrawLabel();
    boolean showName = mode == DrawLabelMode.ALWAYS || mode == DrawLabelMode.WHEN_VALUE_NOT_SET && !valueSet;
    myNameLabel.setText(showName ? myDisplayName.get() + ": " : "");
    myValueLabel.setText(valueSet ? text : getEmptyFilterValue());
  }

  /** The component the filter's popup is shown under. */
  public @NotNull JComponent getTargetComponent() {
    return this;
  }

  /** The runnable runs each time the filter's value changes; filters that never change ignore it. */
  public void installChangeListener(@NotNull Runnable onChange) {
  }

  /** The actions the filter's popup offers; none by default. */
  protected @Nullable com.intellij.openapi.actionSystem.ActionGroup createActionGroup() {
    return null;
  }

  /** Shows the filter's actions in a popup menu under the target component (when it is showing). */
  public void showPopupMenu() {
    com.intellij.openapi.actionSystem.ActionGroup group = createActionGroup();
    JComponent target = getTargetComponent();
    if (group == null || !target.isShowing()) return;
    javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
    com.intellij.openapi.actionSystem.DataContext context = com.intellij.ide.DataManager.getInstance().getDataContext(this);
    for (com.intellij.openapi.actionSystem.AnAction action : group.getChildren(null)) {
      javax.swing.JMenuItem item = new javax.swing.JMenuItem(action.getTemplatePresentation().getText());
      item.addActionListener(e -> com.intellij.openapi.actionSystem.ex.ActionUtil.invokeAction(action, context, "FilterPopup", null, null));
      menu.add(item);
    }
    menu.show(target, 0, target.getHeight());
  }

  protected @NotNull DrawLabelMode shouldDrawLabel() {
    return DrawLabelMode.ALWAYS;
  }

  protected boolean shouldIndicateHovering() {
    return true;
  }

  protected @NotNull Border createUnfocusedBorder() {
    return BorderFactory.createEmptyBorder(2, 2, 2, 2);
  }

  protected abstract @NotNull String getEmptyFilterValue();

  /** The current value as shown; null or empty when no value is set. */
  protected abstract @Nullable String getCurrentText();

  public static class FilledRoundedBorder extends AbstractBorder {
    private final Color myColor;
    private final int myArcSize;
    private final int myThickness;
    private final boolean myThinBorder;

    public FilledRoundedBorder(@NotNull Color color, int arcSize, int thickness, boolean thinBorder) {
      myColor = color;
      myArcSize = arcSize;
      myThickness = thickness;
      myThinBorder = thinBorder;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Graphics2D g2 = (Graphics2D)g.create();
      g2.setColor(myColor);
      g2.setStroke(new BasicStroke(myThinBorder ? 1 : myThickness));
      g2.drawRoundRect(x, y, width - 1, height - 1, myArcSize, myArcSize);
      g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
      return new Insets(myThickness, myThickness, myThickness, myThickness);
    }
  }
}
