// Stand-in for the host platform's JBTable: a Swing table.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  public JBTable() {
    super();
  }

  public JBTable(TableModel model) {
    super(model);
  }
}
