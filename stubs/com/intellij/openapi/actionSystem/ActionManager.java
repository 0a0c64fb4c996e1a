// Stand-in for the host platform's ActionManager: the actions and groups registered in the descriptors, created once, by id.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import host.ActionDecl;
import host.Instances;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();
  private final Map<AnAction, String> myIds = Collections.synchronizedMap(new IdentityHashMap<>());
  private final Set<String> myFailed = ConcurrentHashMap.newKeySet();

  public static @NotNull ActionManager getInstance() {
    return ourInstance;
  }

  /** A plain Swing menu with an item for each action of the group, performed with the data context of the menu's invoker. */
  public @NotNull ActionPopupMenu createActionPopupMenu(@NotNull String place, @NotNull ActionGroup group) {
    // Children are read once, when the menu is built, and update() is never called on them, so
    // disabled or hidden actions still get an item; the platform updates the items each time the
    // menu is shown.
    javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
    for (AnAction action : group.getChildren(null)) {
      javax.swing.JMenuItem item = new javax.swing.JMenuItem(action.getTemplatePresentation().getText());
      item.addActionListener(event -> {
        DataContext dataContext = com.intellij.ide.DataManager.getInstance().getDataContext(menu.getInvoker());
        action.actionPerformed(AnActionEvent.createFromDataContext(place, null, dataContext));
      });
      menu.add(item);
    }
    return new ActionPopupMenu() {
      @Override
      public @NotNull javax.swing.JPopupMenu getComponent() {
        return menu;
      }

      @Override
      public @NotNull String getPlace() {
        return place;
      }

      @Override
      public @NotNull ActionGroup getActionGroup() {
        return group;
      }
    };
  }

  public AnAction getAction(@NotNull String actionId) {
    AnAction action = myActions.get(actionId);
    if (action != null || myFailed.contains(actionId)) return action;
    Registry.ensureLoaded();
    for (ActionDecl decl : Registry.INSTANCE.getActions()) {
      if (decl.getId().equals(actionId)) return create(decl);
    }
    return null;
  }

  private synchronized @Nullable AnAction create(@NotNull ActionDecl decl) {
    AnAction existing = myActions.get(decl.getId());
    if (existing != null) return existing;
    AnAction action;
    try {
      action = (AnAction)Instances.create(Registry.loadClass(decl.getClassName()), null, null);
    }
    catch (Throwable e) {
      myFailed.add(decl.getId());
      Registry.INSTANCE.failed(decl.getClassName(), Instances.reason(e));
      return null;
    }
    Map<String, String> attributes = decl.getAttributes();
    Presentation presentation = action.getTemplatePresentation();
    if (presentation.getText() == null && attributes.containsKey("text")) presentation.setText(attributes.get("text"));
    if (presentation.getDescription() == null && attributes.containsKey("description")) {
      presentation.setDescription(attributes.get("description"));
    }
    if (decl.isGroup() && action instanceof ActionGroup && "true".equals(attributes.get("popup"))) ((ActionGroup)action).setPopup(true);
    myActions.put(decl.getId(), action);
    myIds.put(action, decl.getId());
    if (decl.isGroup() && action instanceof DefaultActionGroup) {
      for (ActionDecl child : Registry.INSTANCE.getActions()) {
        if (decl.getId().equals(child.getParentGroup())) {
          AnAction childAction = create(child);
          if (childAction != null) ((DefaultActionGroup)action).add(childAction);
        }
      }
    }
    return action;
  }

  public @Nullable String getId(@NotNull AnAction action) {
    return myIds.get(action);
  }

  /**
   * A taken id is silently rebound to the new action in this stub, where the platform reports an
   * error for an id already in use.
   */
  public void registerAction(@NotNull String actionId, @NotNull AnAction action) {
    myActions.put(actionId, action);
    myIds.put(action, actionId);
  }

  public void unregisterAction(@NotNull String actionId) {
    AnAction action = myActions.remove(actionId);
    if (action != null) myIds.remove(action);
  }

  public void replaceAction(@NotNull String actionId, @NotNull AnAction newAction) {
    unregisterAction(actionId);
    registerAction(actionId, newAction);
  }

  public boolean isGroup(@NotNull String actionId) {
    return getAction(actionId) instanceof ActionGroup;
  }

  public @NotNull List<String> getActionIdList(@NotNull String idPrefix) {
    Registry.ensureLoaded();
    Set<String> ids = new LinkedHashSet<>(myActions.keySet());
    for (ActionDecl decl : Registry.INSTANCE.getActions()) ids.add(decl.getId());
    ids.removeIf(id -> !id.startsWith(idPrefix));
    return new ArrayList<>(ids);
  }

  public @NotNull ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    return new host.PlainActionToolbar(place, group, horizontal);
  }

  /** Performs [action] as the host does: update() first, then actionPerformed() if it stays enabled. */
  public void tryToExecute(@NotNull AnAction action, @Nullable java.awt.event.InputEvent inputEvent, @Nullable java.awt.Component contextComponent,
                           @Nullable String place, boolean now) {
    // The contextComponent argument is ignored and the event carries an empty data context, where
    // the platform takes the data context of that component.
    AnActionEvent event = AnActionEvent.createFromAnAction(action, inputEvent, place == null ? ActionPlaces.UNKNOWN : place,
                                                           DataContext.EMPTY_CONTEXT);
    Runnable run = () -> {
      action.update(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    };
    if (now) run.run();
    else ApplicationManager.getApplication().invokeLater(run);
  }
}
