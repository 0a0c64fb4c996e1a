// Stand-in for the data-grid plug-in's main grid panel: the table in the centre and an optional view below it.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class GridMainPanel extends JPanel {
  private JComponent myBottomView;

  public GridMainPanel() {
    super(new BorderLayout());
  }

  public @Nullable JComponent getBottomView() {
    return myBottomView;
  }

  public void setBottomView(@Nullable JComponent view) {
    if (myBottomView != null) remove(myBottomView);
    myBottomView = view;
    if (view != null) add(view, BorderLayout.SOUTH);
    revalidate();
  }
}
