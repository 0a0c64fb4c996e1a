// Stand-in for the host platform's RelativePoint: a point relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(Point screenPoint) {
    this(null, screenPoint);
  }

  public RelativePoint(Component component, Point point) {
    myComponent = component;
    myPoint = point;
  }

  public static RelativePoint fromScreen(Point screenPoint) {
    return new RelativePoint(screenPoint);
  }

  /**
   * getComponent and getPoint return the component and point as passed, like getOriginalComponent
   * and getOriginalPoint; the platform class re-expresses them relative to the component's root,
   * so there the two pairs can differ.
   */
  public Component getComponent() {
    return myComponent;
  }

  public Point getPoint() {
    return myPoint;
  }

  public Point getScreenPoint() {
    Point point = new Point(myPoint);
    if (myComponent != null) SwingUtilities.convertPointToScreen(point, myComponent);
    return point;
  }

  public RelativePoint(java.awt.event.MouseEvent event) {
    this(event.getComponent(), event.getPoint());
  }

  public Component getOriginalComponent() {
    return myComponent;
  }

  public Point getOriginalPoint() {
    return myPoint;
  }

  /** A click at the point, from its component. */
  public java.awt.event.MouseEvent toMouseEvent() {
    return new java.awt.event.MouseEvent(myComponent, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                         myPoint.x, myPoint.y, 1, false);
  }

  /** The component's bottom right corner. */
  public static RelativePoint getSouthEastOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(component.getWidth(), component.getHeight()));
  }

  /** The middle of the component's bottom edge. */
  public static RelativePoint getSouthOf(javax.swing.JComponent component) {
    return new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight()));
  }
}
