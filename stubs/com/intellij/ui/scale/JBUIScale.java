// Stand-in for the host platform's JBUIScale: the screen scale; 1 here.
package com.intellij.ui.scale;

import java.awt.GraphicsConfiguration;

public final class JBUIScale {
  private JBUIScale() {
  }

  public static float sysScale(GraphicsConfiguration configuration) {
    return configuration == null ? 1f : (float)configuration.getDefaultTransform().getScaleX();
  }

  public static float sysScale() {
    return 1f;
  }

  public static int scale(int size) {
    return size;
  }

  /** The icon at the user scale, which stays 1 here. */
  public static <T extends javax.swing.Icon> T scaleIcon(T icon) {
    return icon;
  }

  private static final java.util.List<java.beans.PropertyChangeListener> ourUserScaleListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** Told when the user scale changes; it stays 1 here. */
  public static void addUserScaleChangeListener(java.beans.PropertyChangeListener listener) {
    ourUserScaleListeners.add(listener);
  }
}
