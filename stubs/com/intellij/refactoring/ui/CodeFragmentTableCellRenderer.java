// Stand-in for the host platform's CodeFragmentTableCellRenderer: a table cell showing a code fragment's text.
package com.intellij.refactoring.ui;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Component;

public class CodeFragmentTableCellRenderer extends DefaultTableCellRenderer {
  /**
   * Both arguments are ignored here, so cells show plain text; the platform's renderer shows an
   * editor field.
   */
  public CodeFragmentTableCellRenderer(Project project, FileType fileType) {
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    return super.getTableCellRendererComponent(table, value instanceof PsiCodeFragment ? ((PsiCodeFragment)value).getText() : value,
                                               isSelected, hasFocus, row, column);
  }
}
