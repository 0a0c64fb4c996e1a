// Stand-in for the host platform's UIUtil: Swing helpers.
package com.intellij.util.ui;

import com.intellij.util.containers.JBIterable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.print.PrinterGraphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UIUtil {
  private UIUtil() {
  }

  public enum FontColor {NORMAL, BRIGHTER}

  public enum ComponentStyle {LARGE, REGULAR, SMALL, MINI}

  public static @Nullable javax.swing.Icon getQuestionIcon() {
    return javax.swing.UIManager.getIcon("OptionPane.questionIcon");
  }

  public static @NotNull Font getLabelFont() {
    Font font = UIManager.getFont("Label.font");
    return font != null ? font : new JLabel().getFont();
  }

  public static void invokeLaterIfNeeded(@NotNull Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  public static boolean isPrinting(Graphics g) {
    return g instanceof PrintGraphics || g instanceof PrinterGraphics;
  }

  /**
   * The component itself or the first of its descendants (depth first) of the given type.
   */
  public static <T> @Nullable T findComponentOfType(@Nullable Component parent, @NotNull Class<T> cls) {
    if (parent == null || cls.isInstance(parent)) return cls.cast(parent);
    if (parent instanceof Container) {
      for (Component child : ((Container)parent).getComponents()) {
        T found = findComponentOfType(child, cls);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * The component and all its descendants, parents first.
   */
  public static @NotNull JBIterable<Component> uiTraverser(@Nullable Component root) {
    List<Component> result = new ArrayList<>();
    collect(root, result);
    return JBIterable.from(result);
  }

  private static void collect(Component component, List<Component> result) {
    if (component == null) return;
    result.add(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) collect(child, result);
    }
  }
}
