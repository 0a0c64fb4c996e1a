// Stand-in for the host platform's ParameterTableModelBase: the change-signature dialog's parameter table, one row a parameter, with the type and default-value columns.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.CodeFragmentTableCellEditorBase;
import com.intellij.refactoring.ui.CodeFragmentTableCellRenderer;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.List;

/**
 * Table model for the change-signature parameters: createRowItem makes one row per parameter, and
 * the columns edit each row's type and default-value code fragments.
 */
public abstract class ParameterTableModelBase<P, TableItem extends ParameterTableModelItemBase<P>> extends ListTableModel<TableItem> {
  protected final PsiElement myTypeContext;
  protected final PsiElement myDefaultValueContext;

  @SuppressWarnings("unchecked")
  public ParameterTableModelBase(PsiElement typeContext, PsiElement defaultValueContext, ColumnInfo... columnInfos) {
    super(columnInfos);
    myTypeContext = typeContext;
    myDefaultValueContext = defaultValueContext;
  }

  protected abstract TableItem createRowItem(@Nullable P parameterInfo);

  /** A new row for a parameter that is added. */
  public void addRow() {
    addRow(createRowItem(null));
  }

  /** A column whose editor and renderer are made for the row's item. */
  protected abstract static class ColumnInfoBase<P, TableItem extends ParameterTableModelItemBase<P>, Aspect> extends ColumnInfo<TableItem, Aspect> {
    protected ColumnInfoBase(String name) {
      super(name);
    }

    /**
     * This stub builds a new editor on every call, whereas the platform's column builds one on the
     * first call and then reuses it.
     */
    @Override
    public final TableCellEditor getEditor(TableItem item) {
      return doCreateEditor(item);
    }

    /**
     * A new renderer is likewise built on every call here, where the platform's column keeps the
     * first one it builds.
     */
    @Override
    public final TableCellRenderer getRenderer(TableItem item) {
      return doCreateRenderer(item);
    }

    protected abstract TableCellRenderer doCreateRenderer(TableItem item);

    protected abstract TableCellEditor doCreateEditor(TableItem item);
  }

  /** The parameter's type, edited as a code fragment. */
  protected static class TypeColumn<P, TableItem extends ParameterTableModelItemBase<P>> extends ColumnInfoBase<P, TableItem, PsiCodeFragment> {
    protected final Project myProject;
    protected final FileType myFileType;

    public TypeColumn(Project project, FileType fileType, String title) {
      super(title);
      myProject = project;
      myFileType = fileType;
    }

    @Override
    public PsiCodeFragment valueOf(TableItem item) {
      return item.typeCodeFragment;
    }

    @Override
    public boolean isCellEditable(TableItem item) {
      return true;
    }

    @Override
    protected TableCellRenderer doCreateRenderer(TableItem item) {
      return new CodeFragmentTableCellRenderer(myProject, myFileType);
    }

    @Override
    protected TableCellEditor doCreateEditor(TableItem item) {
      return new CodeFragmentTableCellEditorBase(myProject, myFileType);
    }
  }

  /** The value that calls pass for the parameter, edited as a code fragment. */
  protected static class DefaultValueColumn<P, TableItem extends ParameterTableModelItemBase<P>> extends ColumnInfoBase<P, TableItem, PsiCodeFragment> {
    private final Project myProject;
    private final FileType myFileType;

    public DefaultValueColumn(Project project, FileType fileType, String title) {
      super(title);
      myProject = project;
      myFileType = fileType;
    }

    @Override
    public PsiCodeFragment valueOf(TableItem item) {
      return item.defaultValueCodeFragment;
    }

    @Override
    public boolean isCellEditable(TableItem item) {
      return true;
    }

    @Override
    protected TableCellRenderer doCreateRenderer(TableItem item) {
      return new CodeFragmentTableCellRenderer(myProject, myFileType);
    }

    @Override
    protected TableCellEditor doCreateEditor(TableItem item) {
      return new CodeFragmentTableCellEditorBase(myProject, myFileType);
    }
  }
}
