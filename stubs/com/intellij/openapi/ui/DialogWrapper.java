// Stand-in for the host platform's DialogWrapper: a modal Swing dialog with OK and Cancel around the panel a subclass builds.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private final Disposable myDisposable = Disposer.newDisposable("DialogWrapper");
  private String myTitle = "";
  private JDialog myDialog;
  private int myExitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(@Nullable Project project) {
  }

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
  }

  /**
   * How the dialog blocks the rest of the IDE while shown.
   */
  public enum IdeModalityType {
    PROJECT, MODELESS
  }

  private boolean myModal = true;

  protected DialogWrapper(@Nullable Project project, @Nullable java.awt.Component parentComponent, boolean canBeParent,
                          @NotNull IdeModalityType ideModalityType, boolean createSouth) {
    myModal = ideModalityType != IdeModalityType.MODELESS;
  }

  private static final class DialogWrapperWindow extends JDialog implements DialogWrapperDialog {
    private DialogWrapperWindow(String title, boolean modal) {
      super((java.awt.Frame)null, title, modal);
    }
  }

  protected abstract @Nullable JComponent createCenterPanel();

  private JComponent myCenterPanel;

  /**
   * Builds the dialog's content: the subclass's center panel.
   */
  protected void init() {
    myCenterPanel = createCenterPanel();
  }

  public @Nullable JComponent getContentPanel() {
    return myCenterPanel;
  }

  public @NotNull Disposable getDisposable() {
    return myDisposable;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title == null ? "" : title;
    if (myDialog != null) myDialog.setTitle(myTitle);
  }

  public @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  private javax.swing.Action myOKAction;
  private javax.swing.Action myCancelAction;

  /**
   * The OK button's action; it runs doOKAction.
   */
  protected @NotNull javax.swing.Action getOKAction() {
    if (myOKAction == null) {
      myOKAction = new javax.swing.AbstractAction("OK") {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          doOKAction();
        }
      };
    }
    return myOKAction;
  }

  protected @NotNull javax.swing.Action getCancelAction() {
    if (myCancelAction == null) {
      myCancelAction = new javax.swing.AbstractAction("Cancel") {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          doCancelAction();
        }
      };
    }
    return myCancelAction;
  }

  /**
   * The actions of the buttons at the bottom of the dialog, in order.
   */
  protected javax.swing.Action @NotNull [] createActions() {
    return new javax.swing.Action[]{getOKAction(), getCancelAction()};
  }

  /**
   * Applies a UI DSL panel's bound values, then closes with OK.
   */
  protected void doOKAction() {
    if (myCenterPanel instanceof DialogPanel panel) panel.apply();
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) myDialog.dispose();
    Disposer.dispose(myDisposable);
  }

  /**
   * Shows the dialog (modally unless it was made modeless); true when it was closed with OK.
   */
  public boolean showAndGet() {
    myDialog = new DialogWrapperWindow(myTitle, myModal);
    JPanel content = new JPanel(new BorderLayout());
    JComponent center = myCenterPanel != null ? myCenterPanel : createCenterPanel();
    if (center != null) content.add(center, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (javax.swing.Action action : createActions()) {
      JButton button = new JButton(action);
      buttons.add(button);
      if (action == getOKAction()) myDialog.getRootPane().setDefaultButton(button);
    }
    content.add(buttons, BorderLayout.SOUTH);
    myDialog.setContentPane(content);
    myDialog.pack();
    myDialog.setLocationRelativeTo(null);
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    myDialog.setVisible(true);
    return isOK();
  }

  public void show() {
    showAndGet();
  }
}
