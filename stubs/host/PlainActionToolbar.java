// Stand-in for the host platform's toolbar implementation: a JPanel with one button (or the action's own component) per action of a
// group (a horizontal toolbar's in one row), updated when the target is set and every half second while shown; a button performs its
// action (a popup group shows its actions) with the data context of the target component and the click as its input event.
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
  private final java.util.Map<AnAction, Presentation> myPresentations = new java.util.HashMap<>();
  private final java.util.Map<AnAction, JComponent> myComponents = new java.util.HashMap<>();

  public PlainActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    myPlace = place;
    myGroup = group;
    // as in the host, a horizontal toolbar keeps its actions on one row, each at its preferred size
    myPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0) {
      @Override
      public void layoutContainer(java.awt.Container target) {
        int x = target.getInsets().left;
        for (java.awt.Component component : target.getComponents()) {
          java.awt.Dimension size = component.getPreferredSize();
          component.setBounds(x, (target.getHeight() - size.height) / 2, size.width, size.height);
          x += size.width;
        }
      }
    });
    myPanel.putClientProperty(TOOLBAR_PROPERTY, this);
    if (!horizontal) myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
    updateActionsImmediately();
    // as in the host, a shown toolbar updates its actions again while the user works
    Timer timer = new Timer(500, e -> updateActionsImmediately());
    myPanel.addHierarchyListener(e -> {
      if (myPanel.isShowing()) timer.start();
      else timer.stop();
    });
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
    java.util.List<JComponent> shown = new java.util.ArrayList<>();
    for (AnAction action : myGroup.getChildren(null)) {
      if (action instanceof Separator) continue;
      Presentation presentation = myPresentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
      action.update(new AnActionEvent(null, dataContext(), myPlace, presentation, ActionManager.getInstance(), 0));
      if (!presentation.isVisible()) continue;
      JComponent component = myComponents.computeIfAbsent(action, a -> createComponent(a, presentation));
      if (action instanceof com.intellij.openapi.actionSystem.ex.CustomComponentAction custom) custom.updateCustomComponent(component, presentation);
      else {
        JButton button = (JButton)component;
        button.setText(presentation.getText());
        button.setIcon(presentation.getIcon());
        button.setToolTipText(presentation.getDescription());
        button.setEnabled(presentation.isEnabled());
      }
      shown.add(component);
    }
    if (!shown.equals(java.util.Arrays.asList(myPanel.getComponents()))) {
      myPanel.removeAll();
      for (JComponent component : shown) myPanel.add(component);
    }
    myPanel.revalidate();
    for (ActionToolbarListener listener : myListeners) listener.actionsUpdated();
  }

  /** The action's own component, or a button that performs the action (a popup group shows its actions). */
  private @NotNull JComponent createComponent(@NotNull AnAction action, @NotNull Presentation presentation) {
    if (action instanceof com.intellij.openapi.actionSystem.ex.CustomComponentAction custom) return custom.createCustomComponent(presentation, myPlace);
    JButton button = new JButton();
    button.addActionListener(e -> {
      // as in the host, the click is the event's input event (a click by the program clicks the button's corner)
      java.awt.event.InputEvent click = java.awt.EventQueue.getCurrentEvent() instanceof java.awt.event.InputEvent input ? input
        : new java.awt.event.MouseEvent(button, java.awt.event.MouseEvent.MOUSE_CLICKED, e.getWhen(), e.getModifiers(), 0, 0, 1, false);
      AnActionEvent performEvent = AnActionEvent.createFromAnAction(action, click, myPlace, dataContext());
      action.update(performEvent);
      if (!performEvent.getPresentation().isEnabled()) return;
      if (action instanceof ActionGroup group && group.isPopup() && !performEvent.getPresentation().isPerformGroup()) {
        com.intellij.openapi.ui.popup.JBPopupFactory.getInstance()
          .createActionGroupPopup(null, group, performEvent.getDataContext(), com.intellij.openapi.ui.popup.JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true).showUnderneathOf(button);
      }
      else action.actionPerformed(performEvent);
    });
    return button;
  }

  @Override
  public void addListener(@NotNull ActionToolbarListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }
}
