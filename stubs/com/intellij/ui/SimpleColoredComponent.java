// Stand-in for the host platform's SimpleColoredComponent: a label of text fragments with their own attributes, and an icon.
package com.intellij.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleColoredComponent extends JComponent {
  private final List<String> myFragments = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private final List<Object> myTags = new ArrayList<>();
  private @Nullable Icon myIcon;
  private Insets myIpad = new Insets(1, 2, 1, 2);
  private boolean myIconOpaque;

  public SimpleColoredComponent() {
    setFont(new javax.swing.JLabel().getFont());
  }

  public void append(@NotNull String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    append(fragment, attributes, null);
  }

  /** Appends a fragment that carries a tag (for example a Runnable to run when the fragment is clicked). */
  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, @Nullable Object tag) {
    myFragments.add(fragment);
    myAttributes.add(attributes);
    myTags.add(tag);
    revalidate();
    repaint();
  }

  /** The tag of the fragment drawn at x (in this component's coordinates), or null. */
  public @Nullable Object getFragmentTagAt(int x) {
    Insets insets = getInsets();
    int start = insets.left + myIpad.left + (myIcon != null ? myIcon.getIconWidth() + 2 : 0);
    for (int i = 0; i < myFragments.size(); i++) {
      int end = start + getFontMetrics(getFont().deriveFont(myAttributes.get(i).getFontStyle())).stringWidth(myFragments.get(i));
      if (x >= start && x < end) return myTags.get(i);
      start = end;
    }
    return null;
  }

  public void clear() {
    myFragments.clear();
    myAttributes.clear();
    myTags.clear();
    myIcon = null;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
    revalidate();
    repaint();
  }

  public @NotNull Insets getIpad() {
    return myIpad;
  }

  public void setIpad(@NotNull Insets ipad) {
    myIpad = ipad;
  }

  /** Whether a focused component draws a focus border; the plain painting here draws none either way. */
  public void setPaintFocusBorder(boolean paintFocusBorder) {
  }

  /** Whether the icon is put after the text; the plain painting here puts it first either way. */
  public void setIconOnTheRight(boolean iconOnTheRight) {
  }

  public boolean isIconOpaque() {
    return myIconOpaque;
  }

  public void setIconOpaque(boolean iconOpaque) {
    myIconOpaque = iconOpaque;
  }

  public @NotNull CharSequence getCharSequence(boolean mainOnly) {
    return String.join("", myFragments);
  }

  @Override
  public Dimension getPreferredSize() {
    Font font = getFont();
    FontMetrics metrics = getFontMetrics(font);
    int width = myIpad.left + myIpad.right + metrics.stringWidth(String.join("", myFragments));
    int height = Math.max(metrics.getHeight(), myIcon == null ? 0 : myIcon.getIconHeight()) + myIpad.top + myIpad.bottom;
    if (myIcon != null) width += myIcon.getIconWidth() + 2;
    Insets insets = getInsets();
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Insets insets = getInsets();
    int x = insets.left + myIpad.left;
    if (myIcon != null) {
      myIcon.paintIcon(this, g, x, insets.top + myIpad.top);
      x += myIcon.getIconWidth() + 2;
    }
    FontMetrics metrics = g.getFontMetrics(getFont());
    int baseline = insets.top + myIpad.top + metrics.getAscent();
    for (int i = 0; i < myFragments.size(); i++) {
      SimpleTextAttributes attributes = myAttributes.get(i);
      g.setFont(getFont().deriveFont(attributes.getFontStyle()));
      g.setColor(attributes.getFgColor() != null ? attributes.getFgColor() : getForeground());
      g.drawString(myFragments.get(i), x, baseline);
      x += g.getFontMetrics().stringWidth(myFragments.get(i));
    }
  }

  @Override
  public String toString() {
    return String.join("", myFragments);
  }
}
