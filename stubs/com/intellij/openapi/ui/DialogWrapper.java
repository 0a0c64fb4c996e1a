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
  private @Nullable Project myProject;
  private @Nullable java.awt.Dimension mySize;

  protected DialogWrapper(@Nullable Project project) {
    myProject = project;
  }

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
    myProject = project;
  }

  protected DialogWrapper(boolean canBeParent) {
    this((Project)null, canBeParent);
  }

  /** A dialog over [parent]'s window. */
  protected DialogWrapper(@NotNull java.awt.Component parent, boolean canBeParent) {
    this((Project)null, canBeParent);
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
    myProject = project;
    myModal = ideModalityType != IdeModalityType.MODELESS;
  }

  private static final class DialogWrapperWindow extends JDialog implements DialogWrapperDialog {
    private DialogWrapperWindow(String title, boolean modal) {
      super((java.awt.Frame)null, title, modal);
    }

    private DialogWrapper myWrapper;
  }

  /**
   * The dialog whose window holds the component, or null.
   */
  public static @Nullable DialogWrapper findInstance(@Nullable java.awt.Component component) {
    for (java.awt.Component c = component; c != null; c = c.getParent()) {
      if (c instanceof DialogWrapperWindow) return ((DialogWrapperWindow)c).myWrapper;
    }
    return null;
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

  protected void setOKButtonText(@NotNull String text) {
    getOKAction().putValue(javax.swing.Action.NAME, text);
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

  private int myButtonsAlignment = javax.swing.SwingConstants.RIGHT;

  private final javax.swing.JLabel myErrorLabel = new javax.swing.JLabel();

  /**
   * Shows the message in the part below the center panel; null or empty clears it.
   */
  protected void setErrorText(@Nullable String text) {
    myErrorLabel.setText(text);
  }

  /**
   * The part above the center panel; none by default.
   */
  protected @Nullable JComponent createNorthPanel() {
    return null;
  }

  /**
   * The part below the center panel: a button for each of createActions, in createButtonsPanel, placed left, centered or
   * right by setButtonsAlignment (right by default).
   */
  protected @Nullable JComponent createSouthPanel() {
    java.util.List<JButton> buttons = new java.util.ArrayList<>();
    for (javax.swing.Action action : createActions()) {
      JButton button = new JButton(action);
      buttons.add(button);
      if (action == getOKAction() && myDialog != null) myDialog.getRootPane().setDefaultButton(button);
    }
    int alignment = myButtonsAlignment == javax.swing.SwingConstants.LEFT ? FlowLayout.LEFT
                    : myButtonsAlignment == javax.swing.SwingConstants.CENTER ? FlowLayout.CENTER : FlowLayout.RIGHT;
    JPanel south = new JPanel(new FlowLayout(alignment));
    south.add(myErrorLabel);
    south.add(createButtonsPanel(buttons));
    return south;
  }

  protected @NotNull JPanel createButtonsPanel(@NotNull java.util.List<? extends JButton> buttons) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    for (JButton button : buttons) panel.add(button);
    return panel;
  }

  protected void setButtonsAlignment(int alignment) {
    myButtonsAlignment = alignment;
  }

  /**
   * The help topic of the dialog; none by default.
   */
  protected @Nullable String getHelpId() {
    return null;
  }

  /** Sets the help button's tooltip; the stand-in shows no help button. */
  protected void setHelpTooltip(@NotNull JButton helpButton) {
  }

  /**
   * Checks the input before OK: the first failing check of a UI DSL panel, else null.
   */
  protected @Nullable ValidationInfo doValidate() {
    if (myCenterPanel instanceof DialogPanel panel) {
      for (kotlin.jvm.functions.Function0<ValidationInfo> callback : panel.getValidateCallbacks()) {
        ValidationInfo info = callback.invoke();
        if (info != null) return info;
      }
    }
    return null;
  }

  /**
   * The key under which the dialog's size and place are remembered; none by default (the stand-in remembers nothing).
   */
  protected @Nullable String getDimensionServiceKey() {
    return null;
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
    JPanel content = new JPanel(new BorderLayout());
    // as in the host, a dialog made for a project answers the project to the components inside it
    com.intellij.ide.DataManager.registerDataProvider(content, dataId -> com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId) ? myProject : null);
    JComponent north = createNorthPanel();
    if (north != null) content.add(north, BorderLayout.NORTH);
    JComponent center = myCenterPanel != null ? myCenterPanel : createCenterPanel();
    if (center != null) content.add(center, BorderLayout.CENTER);
    myDialog = new DialogWrapperWindow(myTitle, myModal);
    ((DialogWrapperWindow)myDialog).myWrapper = this;
    JComponent south = createSouthPanel();
    if (south != null) content.add(south, BorderLayout.SOUTH);
    myDialog.setContentPane(content);
    myDialog.pack();
    java.awt.Dimension initialSize = getInitialSize();
    if (initialSize != null) myDialog.setSize(initialSize);
    if (mySize != null) myDialog.setSize(mySize);
    myDialog.setLocationRelativeTo(null);
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    myDialog.setVisible(true);
    return isOK();
  }

  public void show() {
    showAndGet();
  }

  public void setModal(boolean modal) {
    myModal = modal;
  }

  /**
   * How the dialog's frame is drawn.
   */
  public enum DialogStyle {
    NO_STYLE, COMPACT
  }

  protected @NotNull DialogStyle getStyle() {
    return DialogStyle.NO_STYLE;
  }

  /**
   * The size the dialog opens with; null lets the content decide.
   */
  public @Nullable java.awt.Dimension getInitialSize() {
    return null;
  }

  /**
   * Closes the dialog; isOk is whether the close counts as accepting it (the exit code says so here).
   */
  public void close(int exitCode, boolean isOk) {
    close(exitCode);
  }

  /** Sizes the dialog; asked before it is shown, it opens with that size. */
  public void setSize(int width, int height) {
    mySize = new java.awt.Dimension(width, height);
    if (myDialog != null) myDialog.setSize(width, height);
  }

  public void validate() {
    if (myDialog != null) myDialog.validate();
  }

  protected javax.swing.border.Border createContentPaneBorder() {
    return null;
  }

  protected void dispose() {
    if (myDialog != null) myDialog.dispose();
  }

  /**
   * The dialog's window; null until it is shown.
   */
  public java.awt.Window getWindow() {
    return myDialog;
  }

  public void pack() {
    if (myDialog != null) myDialog.pack();
  }

  public void repaint() {
    if (myDialog != null) myDialog.repaint();
  }

  public boolean isOKActionEnabled() {
    return getOKAction().isEnabled();
  }

  public void setOKActionEnabled(boolean isEnabled) {
    getOKAction().setEnabled(isEnabled);
  }
}
