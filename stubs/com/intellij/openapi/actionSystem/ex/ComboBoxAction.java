// Stand-in for the host platform's ComboBoxAction: a toolbar action shown as a combo button that opens a popup of the group it builds.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {
  protected @Nullable String myPopupTitle;
  private boolean mySmallVariant = true;

  protected ComboBoxAction() {
  }

  /**
   * Empty here, so invoking the action by shortcut or keyboard opens nothing, while the platform's
   * version opens the popup of the combo button kept in the presentation.
   */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }

  public boolean isSmallVariant() {
    return mySmallVariant;
  }

  public void setSmallVariant(boolean smallVariant) {
    mySmallVariant = smallVariant;
  }

  protected abstract @NotNull DefaultActionGroup createPopupActionGroup(@NotNull JComponent button, @NotNull DataContext dataContext);

  protected boolean shouldShowDisabledActions() {
    return false;
  }

  protected int getMaxRows() {
    return 30;
  }

  protected int getMinWidth() {
    return 1;
  }

  protected int getMinHeight() {
    return 1;
  }

  protected @Nullable Condition<AnAction> getPreselectCondition() {
    return null;
  }

  protected @NotNull ListPopup createActionPopup(@NotNull DefaultActionGroup group, @NotNull DataContext context, @Nullable Runnable disposeCallback) {
    return JBPopupFactory.getInstance().createActionGroupPopup(myPopupTitle, group, context, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                                                               shouldShowDisabledActions(), disposeCallback, getMaxRows(), getPreselectCondition(),
                                                               "ComboBoxAction");
  }

  public @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place) {
    return createComboBoxButton(presentation);
  }

  /** The combo button, alone or inside the component the action made, shows the presentation's text. */
  @Override
  public void updateCustomComponent(@NotNull JComponent component, @NotNull Presentation presentation) {
    // Only the text reaches the button, while the platform's combo button also follows the
    // presentation's icon, description and enabled state.
    ComboBoxButton button = com.intellij.util.ui.UIUtil.findComponentOfType(component, ComboBoxButton.class);
    if (button != null) button.setText(presentation.getText());
  }

  protected @NotNull ComboBoxButton createComboBoxButton(@NotNull Presentation presentation) {
    return new ComboBoxButton(presentation);
  }

  /**
   * The button of the action: shows the presentation's text; a click opens the popup.
   */
  public class ComboBoxButton extends JButton {
    private final Presentation myPresentation;

    public ComboBoxButton(@NotNull Presentation presentation) {
      super(presentation.getText());
      myPresentation = presentation;
      addActionListener(e -> showPopup());
    }

    public @NotNull Presentation getPresentation() {
      return myPresentation;
    }

    public @NotNull DataContext getDataContext() {
      return DataManager.getInstance().getDataContext(this);
    }

    public void showPopup() {
      DataContext context = getDataContext();
      createActionPopup(createPopupActionGroup(this, context), context, null)
        .show(new com.intellij.ui.awt.RelativePoint(this, new java.awt.Point(0, getHeight())));
    }
  }
}
