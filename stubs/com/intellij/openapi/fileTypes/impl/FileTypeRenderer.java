// Stand-in for the host platform's FileTypeRenderer: shows a file type in a list by its icon and description.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import java.awt.Component;

public class FileTypeRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value instanceof FileType type ? type.getDescription() : value, index, isSelected, cellHasFocus);
    if (value instanceof FileType type) setIcon(type.getIcon());
    return this;
  }
}
