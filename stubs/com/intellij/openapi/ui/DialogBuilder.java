// Stand-in for the host platform's DialogBuilder: a plain Swing dialog put together from a title and a center panel.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.DimensionService;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DialogBuilder implements Disposable {
  private final @Nullable Project myProject;
  private String myTitle;
  private JComponent myCenterPanel;
  private String myDimensionKey;
  private JDialog myDialog;

  public DialogBuilder(@Nullable Project project) {
    myProject = project;
  }

  public DialogBuilder() {
    this(null);
  }

  public @NotNull DialogBuilder title(@NotNull String title) {
    myTitle = title;
    return this;
  }

  public @NotNull DialogBuilder centerPanel(@NotNull JComponent centerPanel) {
    myCenterPanel = centerPanel;
    return this;
  }

  public @NotNull DialogBuilder dimensionKey(@NotNull String dimensionKey) {
    myDimensionKey = dimensionKey;
    return this;
  }

  public @Nullable JDialog getDialog() {
    return myDialog;
  }

  /** Shows the dialog without blocking; closing it disposes the builder. */
  public void showNotModal() {
    myDialog = new JDialog((java.awt.Frame)null, myTitle, false);
    if (myCenterPanel != null) myDialog.getContentPane().add(myCenterPanel);
    myDialog.pack();
    // The size is only read under the key and closing never stores it back, unlike the platform,
    // which remembers the dialog's size for the next time it opens.
    Dimension size = myDimensionKey == null ? null : DimensionService.getInstance().getSize(myDimensionKey, myProject);
    if (size != null) myDialog.setSize(size);
    myDialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        Disposer.dispose(DialogBuilder.this);
      }
    });
    myDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    myDialog.setVisible(true);
  }

  @Override
  public void dispose() {
    if (myDialog != null && myDialog.isDisplayable()) myDialog.dispose();
  }
}
