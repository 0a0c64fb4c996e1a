// Stand-in for the host platform's ComponentUtil: Swing component helpers.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.SwingUtilities;

public final class ComponentUtil {
  private ComponentUtil() {
  }

  /**
   * The nearest ancestor of the component (or the component itself) of the given type.
   */
  public static <T> T getParentOfType(Class<? extends T> cls, Component c) {
    for (Component each = c; each != null; each = each.getParent()) {
      if (cls.isInstance(each)) return cls.cast(each);
    }
    return null;
  }

  public static Component getWindow(Component c) {
    return SwingUtilities.getWindowAncestor(c);
  }
}
