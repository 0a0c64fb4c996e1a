// Stand-in for the host platform's AnActionEvent: the data context, place and presentation an action is updated and performed with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final @Nullable InputEvent myInputEvent;
  private final @NotNull DataContext myDataContext;
  private final @NotNull String myPlace;
  private final @NotNull Presentation myPresentation;
  private final @Nullable ActionManager myActionManager;
  private final int myModifiers;

  public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                       @NotNull Presentation presentation, @Nullable ActionManager actionManager, int modifiers) {
    myInputEvent = inputEvent;
    myDataContext = dataContext;
    myPlace = place;
    myPresentation = presentation;
    myActionManager = actionManager;
    myModifiers = modifiers;
  }

  public static @NotNull AnActionEvent createFromAnAction(@NotNull AnAction action, @Nullable InputEvent event, @NotNull String place,
                                                          @NotNull DataContext dataContext) {
    return new AnActionEvent(event, dataContext, place, action.getTemplatePresentation().clone(), ActionManager.getInstance(),
                             event == null ? 0 : event.getModifiersEx());
  }

  public static @NotNull AnActionEvent createFromDataContext(@NotNull String place, @Nullable Presentation presentation,
                                                             @NotNull DataContext dataContext) {
    return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation,
                             ActionManager.getInstance(), 0);
  }

  public static @NotNull AnActionEvent createFromInputEvent(@Nullable InputEvent event, @NotNull String place,
                                                            @Nullable Presentation presentation, @NotNull DataContext dataContext) {
    return new AnActionEvent(event, dataContext, place, presentation == null ? new Presentation() : presentation,
                             ActionManager.getInstance(), event == null ? 0 : event.getModifiersEx());
  }

  public static @NotNull AnActionEvent createEvent(@NotNull DataContext dataContext, @Nullable Presentation presentation,
                                                   @NotNull String place, @NotNull ActionUiKind uiKind, @Nullable InputEvent event) {
    // The stub drops uiKind, so getUiKind and the is-from checks below give fixed answers, unlike
    // the platform, which keeps the kind it is given.
    return createFromInputEvent(event, place, presentation, dataContext);
  }

  public @Nullable InputEvent getInputEvent() {
    return myInputEvent;
  }

  public @Nullable Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public @NotNull DataContext getDataContext() {
    return myDataContext;
  }

  public <T> @Nullable T getData(@NotNull DataKey<T> key) {
    return myDataContext.getData(key);
  }

  public <T> @NotNull T getRequiredData(@NotNull DataKey<T> key) {
    T data = getData(key);
    if (data == null) throw new AssertionError(key.getName() + " is missing");
    return data;
  }

  public @NotNull String getPlace() {
    return myPlace;
  }

  /** The update session of this event: each action is updated on a copy of its presentation in this event's context. */
  public @NotNull UpdateSession getUpdateSession() {
    return new UpdateSession() {
      @Override
      public @NotNull Presentation presentation(@NotNull AnAction action) {
        AnActionEvent event = createFromAnAction(action, myInputEvent, getPlace(), myDataContext);
        action.update(event);
        return event.getPresentation();
      }

      @Override
      public @NotNull java.util.List<? extends AnAction> children(@NotNull ActionGroup group) {
        return java.util.List.of(group.getChildren(AnActionEvent.this));
      }
    };
  }

  public @NotNull Presentation getPresentation() {
    return myPresentation;
  }

  public int getModifiers() {
    return myModifiers;
  }

  public @NotNull ActionManager getActionManager() {
    return myActionManager != null ? myActionManager : ActionManager.getInstance();
  }

  /**
   * This stub always gives false, unlike the platform, which tells whether the event came from a
   * toolbar.
   */
  public boolean isFromActionToolbar() {
    return false;
  }

  /**
   * This stub always gives false, unlike the platform, which tells whether the event came from a
   * context menu.
   */
  public boolean isFromContextMenu() {
    return false;
  }

  /**
   * This stub always gives NONE, whatever kind the event was created with.
   */
  public @NotNull ActionUiKind getUiKind() {
    return ActionUiKind.NONE;
  }

  public @NotNull AnActionEvent withDataContext(@NotNull DataContext dataContext) {
    return new AnActionEvent(myInputEvent, dataContext, myPlace, myPresentation, myActionManager, myModifiers);
  }
}
