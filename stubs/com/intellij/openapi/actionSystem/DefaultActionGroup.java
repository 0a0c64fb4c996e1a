// Stand-in for the host platform's DefaultActionGroup: an action group with a plain list of children.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction @NotNull ... actions) {
    addAll(actions);
  }

  public DefaultActionGroup(@NotNull List<? extends AnAction> actions) {
    addAll(actions);
  }

  public DefaultActionGroup(@Nullable String name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(@NotNull Supplier<String> name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(@Nullable String name, @NotNull List<? extends AnAction> actions) {
    super(name, false);
    addAll(actions);
  }

  public DefaultActionGroup(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public static @NotNull DefaultActionGroup createPopupGroup(@NotNull Supplier<String> shortName) {
    return new DefaultActionGroup(shortName, true);
  }

  public static @NotNull DefaultActionGroup createPopupGroupWithEmptyText() {
    return new DefaultActionGroup((String)null, true);
  }

  public final void add(@NotNull AnAction action) {
    add(action, Constraints.LAST);
  }

  public final void add(@NotNull AnAction action, @NotNull Constraints constraint) {
    addAction(action, constraint);
  }

  public final @NotNull ActionInGroup addAction(@NotNull AnAction action) {
    return addAction(action, Constraints.LAST);
  }

  public final @NotNull ActionInGroup addAction(@NotNull AnAction action, @NotNull Constraints constraint) {
    synchronized (myChildren) {
      int index = myChildren.size();
      if (constraint.myAnchor == Anchor.FIRST) index = 0;
      else if (constraint.myAnchor == Anchor.BEFORE || constraint.myAnchor == Anchor.AFTER) {
        AnAction relative = ActionManager.getInstance().getAction(constraint.myRelativeToActionId);
        int at = relative == null ? -1 : myChildren.indexOf(relative);
        // If the anchor action is not in the group, index stays at the end, so the action goes
        // last and stays there, while the platform moves it next to the anchor once that is added.
        if (at >= 0) index = constraint.myAnchor == Anchor.BEFORE ? at : at + 1;
      }
      // The stub adds a child that is already present a second time, whereas the platform removes
      // the old copy first, so the action moves; the platform also throws on adding the group to
      // itself.
      myChildren.add(index, action);
    }
    return new ActionInGroup(this, action);
  }

  public final void addAll(@NotNull Collection<? extends AnAction> actionList) {
    for (AnAction action : actionList) add(action);
  }

  public final void addAll(AnAction @NotNull ... actions) {
    for (AnAction action : actions) add(action);
  }

  public final void addSeparator() {
    add(Separator.create());
  }

  public final void addSeparator(@Nullable String separatorText) {
    add(Separator.create(separatorText));
  }

  public final void remove(@NotNull AnAction action) {
    synchronized (myChildren) {
      myChildren.remove(action);
    }
  }

  public final void removeAll() {
    synchronized (myChildren) {
      myChildren.clear();
    }
  }

  public final void copyFromGroup(@NotNull DefaultActionGroup group) {
    copyFrom(group);
    setPopup(group.isPopup());
    synchronized (myChildren) {
      myChildren.clear();
      myChildren.addAll(group.getChildActionsOrStubs());
    }
  }

  public int getChildrenCount() {
    synchronized (myChildren) {
      return myChildren.size();
    }
  }

  public final @NotNull List<AnAction> getChildActionsOrStubs() {
    synchronized (myChildren) {
      return new ArrayList<>(myChildren);
    }
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    return getChildActionsOrStubs().toArray(EMPTY_ARRAY);
  }

  public boolean containsAction(@NotNull AnAction action) {
    synchronized (myChildren) {
      return myChildren.contains(action);
    }
  }
}
