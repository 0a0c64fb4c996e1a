/*
 * Wraps any Icon as a ScalableIcon. Painting and size go to the held icon, and scale() builds a
 * new wrapper around the icon DiagramIconUtil.deepScaleTo returns. Wrappers are never nested,
 * because wrap hands back an existing wrapper unchanged. The optional listener is passed into each
 * scaled wrapper and is called each time a new one is made, so a caller can pick up the latest
 * scaled icon.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.util.DiagramIconUtil;
import com.intellij.openapi.util.ScalableIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.util.function.Consumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a node icon so that it scales with the diagram zoom; the listener hears of every scaled icon.
 */
public final class ScalableIconWrapper implements ScalableIcon {
  private final @NotNull Icon myIcon;
  private final float myScale;
  private final @Nullable Consumer<Icon> myListener;

  private ScalableIconWrapper(@NotNull Icon icon, float scale, @Nullable Consumer<Icon> listener) {
    myIcon = icon;
    myScale = scale;
    myListener = listener;
  }

  public static @Nullable Icon wrap(@Nullable Icon icon) {
    return wrap(icon, null);
  }

  public static @Nullable Icon wrap(@Nullable Icon icon, @Nullable Consumer<Icon> listener) {
    // Null stays null. An existing wrapper is returned as it is, keeping its own listener, so the
    // listener passed here is dropped.
    if (icon == null || icon instanceof ScalableIconWrapper) return icon;
    // A new wrapper starts at scale 1.
    return new ScalableIconWrapper(icon, 1f, listener);
  }

  /**
   * The icon inside a wrapper, or the icon itself when it is not wrapped.
   */
  public static @Nullable Icon unwrap(@Nullable Icon icon) {
    return icon instanceof ScalableIconWrapper ? ((ScalableIconWrapper)icon).myIcon : icon;
  }

  @Override
  public float getScale() {
    return myScale;
  }

  @Override
  public @NotNull Icon scale(float scaleFactor) {
    // The floats are compared for exact equality. Asking for the current scale returns this
    // wrapper and does not call the listener: scale(2f) on a 1f wrapper makes a 2f wrapper and
    // calls the listener once, and scale(2f) on that result returns it with no call.
    if (scaleFactor == myScale) return this;
    // The listener is passed on, so a wrapper that is scaled again still reports to it.
    ScalableIconWrapper scaled = new ScalableIconWrapper(DiagramIconUtil.deepScaleTo(myIcon, scaleFactor), scaleFactor, myListener);
    if (myListener != null) myListener.accept(scaled);
    return scaled;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    myIcon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    // Width and height are those of the held icon, which after scale() is the scaled one.
    return myIcon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return myIcon.getIconHeight();
  }
}
