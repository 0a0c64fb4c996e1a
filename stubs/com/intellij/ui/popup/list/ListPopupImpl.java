// Stand-in for the host platform's ListPopupImpl: a popup listing the actions of a group (separators left out), or a step's values;
// choosing one closes the popup and performs the action with the popup's data context (or hands the step its value).
package com.intellij.ui.popup.list;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListPopupImpl extends AbstractPopup implements ListPopup {
  private final List<AnAction> myActions;
  private final DataContext myDataContext;
  private final @Nullable ListPopupStep<Object> myStep;

  public ListPopupImpl(@Nullable String title, @NotNull ActionGroup group, @NotNull DataContext dataContext, @Nullable Runnable disposeCallback,
                       int maxRowCount) {
    this(title, actionsOf(group), dataContext, disposeCallback, maxRowCount);
  }

  private ListPopupImpl(@Nullable String title, @NotNull List<AnAction> actions, @NotNull DataContext dataContext,
                        @Nullable Runnable disposeCallback, int maxRowCount) {
    this(new JList<>(actions.toArray(AnAction.EMPTY_ARRAY)), title, actions, dataContext, disposeCallback, maxRowCount);
  }

  private ListPopupImpl(@NotNull JList<AnAction> list, @Nullable String title, @NotNull List<AnAction> actions,
                        @NotNull DataContext dataContext, @Nullable Runnable disposeCallback, int maxRowCount) {
    super(list, title, Collections.emptyList(), Collections.emptyList(), () -> {
      if (disposeCallback != null) disposeCallback.run();
      return true;
    });
    myActions = actions;
    myDataContext = dataContext;
    myStep = null;
    list.setVisibleRowCount(Math.max(1, maxRowCount));
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(l, ((AnAction)value).getTemplateText(), index, isSelected, cellHasFocus);
      }
    });
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0) choose(index);
      }
    });
  }

  /** A popup listing the step's values, drawn by {@link #getListElementRenderer()}; choosing one hands it to the step. */
  @SuppressWarnings("unchecked")
  public ListPopupImpl(@Nullable Project project, @NotNull ListPopupStep<?> step) {
    this(new JList<>(step.getValues().toArray()), (ListPopupStep<Object>)step);
  }

  @SuppressWarnings("unchecked")
  private ListPopupImpl(@NotNull JList<Object> list, @NotNull ListPopupStep<Object> step) {
    super(list, step.getTitle(), Collections.emptyList(), Collections.emptyList(), () -> true);
    myActions = Collections.emptyList();
    myDataContext = DataContext.EMPTY_CONTEXT;
    myStep = step;
    list.setCellRenderer((ListCellRenderer<Object>)getListElementRenderer());
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0) choose(index);
      }
    });
  }

  public @Nullable ListPopupStep<?> getListStep() {
    return myStep;
  }

  protected ListCellRenderer<?> getListElementRenderer() {
    return new PopupListElementRenderer<>(this);
  }

  /** Closes the popup and performs the action at the index (or hands the step its value). */
  public void choose(int index) {
    if (myStep != null) {
      Object value = myStep.getValues().get(index);
      handleNextStep(myStep.onChosen(value, true), value, null);
      return;
    }
    AnAction action = myActions.get(index);
    closeOk(null);
    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, ActionPlaces.getPopupPlace(ActionPlaces.UNKNOWN), myDataContext);
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }

  /** After a value is chosen: closes the popup as OK (no nested steps here); true when it closed. */
  protected boolean handleNextStep(@Nullable com.intellij.openapi.ui.popup.PopupStep<?> nextStep, @Nullable Object parentValue,
                                   @Nullable java.awt.event.InputEvent e) {
    closeOk(e);
    return true;
  }

  /** Keeps the speed-search field shown (kept: the stand-in list has no speed search). */
  public void setSpeedSearchAlwaysShown() {
  }

  public @NotNull JComponent getComponent() {
    return getContent();
  }

  private static @NotNull List<AnAction> actionsOf(@NotNull ActionGroup group) {
    List<AnAction> actions = new ArrayList<>();
    for (AnAction action : group.getChildren(null)) {
      if (!(action instanceof Separator)) actions.add(action);
    }
    return actions;
  }
}
