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

  /** Gives every panel the widest of their anchors and returns it. */
  public static @Nullable javax.swing.JComponent mergeComponentsWithAnchor(com.intellij.ui.PanelWithAnchor @NotNull ... panels) {
    javax.swing.JComponent widest = null;
    for (com.intellij.ui.PanelWithAnchor panel : panels) {
      javax.swing.JComponent anchor = panel == null ? null : panel.getAnchor();
      if (anchor != null && (widest == null || anchor.getPreferredSize().width > widest.getPreferredSize().width)) widest = anchor;
    }
    for (com.intellij.ui.PanelWithAnchor panel : panels) {
      if (panel != null) panel.setAnchor(widest);
    }
    return widest;
  }

  /** Whether a key event types a character (a KEY_TYPED event without Ctrl, Alt or Meta). */
  public static boolean isReallyTypedEvent(@NotNull java.awt.event.KeyEvent e) {
    char c = e.getKeyChar();
    return e.getID() == java.awt.event.KeyEvent.KEY_TYPED && c != java.awt.event.KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c)
           && !e.isControlDown() && !e.isAltDown() && !e.isMetaDown();
  }

  public static @NotNull java.awt.Color getListBackground() {
    java.awt.Color color = javax.swing.UIManager.getColor("List.background");
    return color != null ? color : java.awt.Color.WHITE;
  }

  public static void setEnabled(@NotNull Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container container) {
      for (Component child : container.getComponents()) setEnabled(child, enabled, true);
    }
  }

  public enum ComponentStyle {LARGE, REGULAR, SMALL, MINI}

  public static @Nullable javax.swing.Icon getQuestionIcon() {
    return javax.swing.UIManager.getIcon("OptionPane.questionIcon");
  }

  public static @Nullable javax.swing.Icon getErrorIcon() {
    return javax.swing.UIManager.getIcon("OptionPane.errorIcon");
  }

  public static @NotNull java.awt.Color getTextFieldForeground() {
    java.awt.Color color = javax.swing.UIManager.getColor("TextField.foreground");
    return color != null ? color : java.awt.Color.BLACK;
  }

  public static @NotNull java.awt.Color getLabelForeground() {
    java.awt.Color color = javax.swing.UIManager.getColor("Label.foreground");
    return color != null ? color : java.awt.Color.BLACK;
  }

  public static @NotNull java.awt.Color getLabelBackground() {
    java.awt.Color color = javax.swing.UIManager.getColor("Label.background");
    return color != null ? color : java.awt.Color.WHITE;
  }

  public static @NotNull java.awt.Color getLabelDisabledForeground() {
    java.awt.Color color = javax.swing.UIManager.getColor("Label.disabledForeground");
    return color != null ? color : java.awt.Color.GRAY;
  }

  /** The tree's expand/collapse handle icon; blank placeholders here. */
  public static @NotNull javax.swing.Icon getTreeNodeIcon(boolean expanded, boolean selected, boolean focused) {
    return EmptyIcon.ICON_16;
  }

  /**
   * An empty 16-pixel icon, as are the information and error variants below. The platform returns
   * the balloon's real warning, information and error icons, so nothing is drawn in their place
   * here.
   */
  public static @NotNull javax.swing.Icon getBalloonWarningIcon() {
    return EmptyIcon.ICON_16;
  }

  public static @NotNull javax.swing.Icon getBalloonInformationIcon() {
    return EmptyIcon.ICON_16;
  }

  public static @NotNull javax.swing.Icon getBalloonErrorIcon() {
    return EmptyIcon.ICON_16;
  }

  public static @NotNull Font getListFont() {
    Font font = UIManager.getFont("List.font");
    return font != null ? font : getLabelFont();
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
    // The list is built eagerly at the call, so components added or removed afterwards are not
    // seen. The platform returns a lazy tree traverser instead.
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

  public static java.awt.Color getToolTipForeground() {
    java.awt.Color color = UIManager.getColor("ToolTip.foreground");
    return color != null ? color : java.awt.Color.BLACK;
  }

  public static java.awt.Color getToolTipBackground() {
    java.awt.Color color = UIManager.getColor("ToolTip.background");
    return color != null ? color : java.awt.Color.WHITE;
  }

  public static boolean isUnderIntelliJLaF() {
    return UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().getName().contains("IntelliJ");
  }

  /** The foreground and background of a table cell, selected or not. */
  public static com.intellij.openapi.util.@NotNull Pair<java.awt.Color, java.awt.Color> getCellColors(@NotNull javax.swing.JTable table, boolean isSel,
                                                                                                      int row, int column) {
    return com.intellij.openapi.util.Pair.create(isSel ? table.getSelectionForeground() : table.getForeground(),
                                                 isSel ? table.getSelectionBackground() : table.getBackground());
  }

  /** Runs [action] on the component and each component inside it. */
  public static void forEachComponentInHierarchy(@NotNull Component component, @NotNull java.util.function.Consumer<? super Component> action) {
    action.accept(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) forEachComponentInHierarchy(child, action);
    }
  }

  /** The nearest enclosing component of the class, or null. */
  public static <T> @Nullable T getParentOfType(@NotNull Class<? extends T> cls, @Nullable Component component) {
    for (Component parent = component; parent != null; parent = parent.getParent()) {
      if (cls.isInstance(parent)) return cls.cast(parent);
    }
    return null;
  }

  public static @NotNull java.awt.Color getContextHelpForeground() {
    return java.awt.Color.GRAY;
  }

  public static @NotNull java.awt.Color getTreeBackground() {
    java.awt.Color color = javax.swing.UIManager.getColor("Tree.background");
    return color != null ? color : java.awt.Color.WHITE;
  }

  /** The text with its mnemonic marker dropped: the stand-in's labels take no mnemonics. */
  public static @NotNull String replaceMnemonicAmpersand(@NotNull String value) {
    return removeMnemonic(value);
  }

  /**
   * Each '_' or '&' that has a character after it is dropped, and that next character is kept as
   * is. So "a&&b" gives "a&b", "_Open" gives "Open" and "file_name" gives "filename", while a
   * marker at the very end stays. The platform strips '&' markers but leaves plain underscores in
   * the text.
   */
  public static @NotNull String removeMnemonic(@NotNull String s) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c == '_' || c == '&') && i + 1 < s.length()) {
        c = s.charAt(++i);
      }
      result.append(c);
    }
    return result.toString();
  }

  /** The colour as six hex digits, without a leading '#'. */
  public static String colorToHex(java.awt.Color color) {
    return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  /** The background of a tooltip's action area: the look and feel's, else the tooltip background. */
  public static java.awt.Color getToolTipActionBackground() {
    java.awt.Color color = UIManager.getColor("ToolTip.Actions.background");
    return color != null ? color : getToolTipBackground();
  }
}
