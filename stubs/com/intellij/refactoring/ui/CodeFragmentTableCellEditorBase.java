// Stand-in for the host platform's CodeFragmentTableCellEditorBase: edits a table cell's code fragment in an editor field on the fragment's document.
package com.intellij.refactoring.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.ui.EditorTextField;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import java.awt.Component;

public class CodeFragmentTableCellEditorBase extends AbstractCellEditor implements TableCellEditor {
  protected final Project myProject;
  protected final FileType myFileType;
  private PsiCodeFragment myCodeFragment;

  public CodeFragmentTableCellEditorBase(Project project, FileType fileType) {
    myProject = project;
    myFileType = fileType;
  }

  protected EditorTextField createEditorField(Document document) {
    return new EditorTextField(document, myProject, myFileType, false, true);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myCodeFragment = (PsiCodeFragment)value;
    return createEditorField(PsiDocumentManager.getInstance(myProject).getDocument(myCodeFragment));
  }

  @Override
  public PsiCodeFragment getCellEditorValue() {
    return myCodeFragment;
  }
}
