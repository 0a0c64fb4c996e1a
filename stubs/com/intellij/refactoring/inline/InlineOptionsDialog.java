// Stand-in for the host platform's InlineOptionsDialog: asks whether to inline every usage or only the one the action was invoked on.
package com.intellij.refactoring.inline;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog that offers to inline all usages or only the one invoked on, and runs doAction on OK;
 * myInvokedOnReference is read when the panel is built, so it must be set before that.
 */
public abstract class InlineOptionsDialog extends DialogWrapper {
  protected JRadioButton myRbInlineAll;
  protected JRadioButton myRbInlineThisOnly;
  protected boolean myInvokedOnReference;
  protected final PsiElement myElement;

  protected InlineOptionsDialog(Project project, boolean canBeParent, PsiElement element) {
    super(project, canBeParent);
    myElement = element;
  }

  protected abstract String getNameLabelText();

  protected abstract String getBorderTitle();

  protected abstract String getInlineAllText();

  protected abstract String getInlineThisText();

  protected abstract boolean isInlineThis();

  protected abstract void doAction();

  protected boolean hasHelpAction() {
    return true;
  }

  protected boolean hasPreviewButton() {
    return true;
  }

  public boolean isInlineThisOnly() {
    return myRbInlineThisOnly != null && myRbInlineThisOnly.isSelected();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(getNameLabelText()));
    myRbInlineAll = new JRadioButton(getInlineAllText());
    myRbInlineThisOnly = new JRadioButton(getInlineThisText());
    ButtonGroup group = new ButtonGroup();
    group.add(myRbInlineAll);
    group.add(myRbInlineThisOnly);
    // "this only" is offered only when the action was invoked on a usage
    myRbInlineThisOnly.setEnabled(myInvokedOnReference);
    if (myInvokedOnReference && isInlineThis()) myRbInlineThisOnly.setSelected(true);
    else myRbInlineAll.setSelected(true);
    panel.add(myRbInlineAll);
    panel.add(myRbInlineThisOnly);
    return panel;
  }

  @Override
  protected void doOKAction() {
    doAction();
  }
}
