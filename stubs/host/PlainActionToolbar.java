// Stand-in for the host platform's toolbar implementation: a JPanel with one button per action of a group, rebuilt when the
// target is set; a button performs its action (a popup group shows its actions) with the data context of the target component.
package host;

import com.intellij.openapi.actionSystem.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.FlowLayout;

public class PlainActionToolbar implements ActionToolbar {
  private final String myPlace;
  private final ActionGroup myGroup;
  private final JPanel myPanel;
  private JComponent myTargetComponent;
  private int myLayoutPolicy = NOWRAP_LAYOUT_POLICY;
  private final java.util.List<ActionToolbarListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public PlainActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    myPlace = place;
    myGroup = group;
    myPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    myPanel.putClientProperty(TOOLBAR_PROPERTY, this);
    if (!horizontal) myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
    updateActionsImmediately();
  }

  private @NotNull DataContext dataContext() {
    return com.intellij.ide.DataManager.getInstance().getDataContext(myTargetComponent != null ? myTargetComponent : myPanel);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  @Override
  public @NotNull String getPlace() {
    return myPlace;
  }

  @Override
  public @Nullable JComponent getTargetComponent() {
    return myTargetComponent;
  }

  @Override
  public void setTargetComponent(@Nullable JComponent component) {
    myTargetComponent = component;
    updateActionsImmediately();
  }

  @Override
  public int getLayoutPolicy() {
    return myLayoutPolicy;
  }

  @Override
  public void setLayoutPolicy(int layoutPolicy) {
    myLayoutPolicy = layoutPolicy;
  }

  @Override
  public @NotNull ActionGroup getActionGroup() {
    return myGroup;
  }

  @Override
  public void updateActionsImmediately() {
    myPanel.removeAll();
    for (AnAction action : myGroup.getChildren(null)) {
      if (action instanceof Separator) continue;
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, myPlace, dataContext());
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;
      JButton button = new JButton(event.getPresentation().getText(), event.getPresentation().getIcon());
      button.setToolTipText(event.getPresentation().getDescription());
      button.setEnabled(event.getPresentation().isEnabled());
      button.addActionListener(e -> {
        AnActionEvent performEvent = AnActionEvent.createFromAnAction(action, null, myPlace, dataContext());
        action.update(performEvent);
        if (!performEvent.getPresentation().isEnabled()) return;
        if (action instanceof ActionGroup group && group.isPopup() && !performEvent.getPresentation().isPerformGroup()) {
          com.intellij.openapi.ui.popup.JBPopupFactory.getInstance()
            .createActionGroupPopup(null, group, performEvent.getDataContext(), com.intellij.openapi.ui.popup.JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true).showUnderneathOf(button);
        }
        else action.actionPerformed(performEvent);
      });
      myPanel.add(button);
    }
    myPanel.revalidate();
    for (ActionToolbarListener listener : myListeners) listener.actionsUpdated();
  }

  @Override
  public void addListener(@NotNull ActionToolbarListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }
}
