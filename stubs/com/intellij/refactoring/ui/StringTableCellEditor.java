// Stand-in for the host platform's StringTableCellEditor: edits a table cell's text in a plain text field.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class StringTableCellEditor extends DefaultCellEditor {
  public StringTableCellEditor(Project project) {
    super(new JTextField());
  }
}
