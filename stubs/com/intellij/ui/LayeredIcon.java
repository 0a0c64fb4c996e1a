// Stand-in for the host platform's LayeredIcon: icons painted over each other.
package com.intellij.ui;

import com.intellij.ui.icons.CompositeIcon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class LayeredIcon implements CompositeIcon {
  /**
   * An empty 16-pixel icon in this stub, where the platform's is a visible add icon with a
   * dropdown mark.
   */
  public static final Icon ADD_WITH_DROPDOWN = com.intellij.util.ui.EmptyIcon.ICON_16;
  private final Icon[] myIcons;
  private final int[] myHShifts;
  private final int[] myVShifts;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myHShifts = new int[layerCount];
    myVShifts = new int[layerCount];
  }

  public LayeredIcon(Icon... icons) {
    myIcons = icons.clone();
    myHShifts = new int[icons.length];
    myVShifts = new int[icons.length];
  }

  public static LayeredIcon layeredIcon(Icon... icons) {
    return new LayeredIcon(icons);
  }

  public static LayeredIcon layeredIcon(java.util.function.Supplier<Icon[]> icons) {
    return new LayeredIcon(icons.get());
  }

  public void setIcon(Icon icon, int layer) {
    myIcons[layer] = icon;
  }

  /** Puts the icon in the layer, painted shifted by the given offsets. */
  public void setIcon(Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
    myHShifts[layer] = hShift;
    myVShifts[layer] = vShift;
  }

  @Override
  public int getIconCount() {
    return myIcons.length;
  }

  @Override
  public Icon getIcon(int index) {
    return myIcons[index];
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null && isLayerEnabled(i)) myIcons[i].paintIcon(c, g, x + myHShifts[i], y + myVShifts[i]);
    }
  }

  /**
   * Shifts are left out of the size in this stub, so a shifted layer can paint past it; the
   * platform's LayeredIcon counts them in.
   */
  @Override
  public int getIconWidth() {
    int width = 0;
    for (Icon icon : myIcons) if (icon != null) width = Math.max(width, icon.getIconWidth());
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (Icon icon : myIcons) if (icon != null) height = Math.max(height, icon.getIconHeight());
    return height;
  }

  private final java.util.Set<Integer> myDisabledLayers = new java.util.HashSet<>();

  /** A disabled layer keeps its icon but is not painted. */
  public void setLayerEnabled(int layer, boolean enabled) {
    if (enabled) myDisabledLayers.remove(layer);
    else myDisabledLayers.add(layer);
  }

  public boolean isLayerEnabled(int layer) {
    return !myDisabledLayers.contains(layer);
  }
}
