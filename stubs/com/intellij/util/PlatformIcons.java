// Stand-in for the host platform's PlatformIcons: common icons; blank placeholders here.
package com.intellij.util;

import javax.swing.Icon;

public interface PlatformIcons {
  /**
   * Each icon here is a blank 16x16 placeholder that paints nothing, unlike the platform's drawn
   * icons.
   */
  Icon EXPORT_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon SELECT_ALL_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon UNSELECT_ALL_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon IMPORT_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon PROPERTY_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon INTERFACE_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon VARIABLE_READ_ACCESS = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon VARIABLE_WRITE_ACCESS = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon LIBRARY_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon FOLDER_ICON = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon TEST_SOURCE_FOLDER = com.intellij.util.ui.EmptyIcon.ICON_16;
  Icon ERROR_INTRODUCTION_ICON = new Icon() {
    @Override
    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  };
}
