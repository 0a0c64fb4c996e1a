// Stand-in for the host platform's AbstractTableCellEditor: a cell editor base with the listener bookkeeping done.
package com.intellij.util.ui;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {
}
