// Stand-in for the host platform's Notification: a message with a title, type and actions; notify() hands it to
// Notifications.Bus, which prints and records it.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class Notification {
  public static final com.intellij.openapi.actionSystem.DataKey<Notification> KEY = com.intellij.openapi.actionSystem.DataKey.create("Notification");

  private final @NotNull String myGroupId;
  private @NotNull String myTitle;
  private @Nullable String mySubtitle;
  private @NotNull String myContent;
  private final @NotNull NotificationType myType;
  private @Nullable Icon myIcon;
  private @Nullable String myDisplayId;
  private @Nullable NotificationListener myListener;
  private final List<AnAction> myActions = new ArrayList<>();
  private boolean myExpired;
  private boolean myImportant;
  private boolean mySuggestionType;
  private final List<Runnable> myWhenExpired = new ArrayList<>();

  public Notification(@NotNull String groupId, @NotNull String content, @NotNull NotificationType type) {
    this(groupId, "", content, type);
  }

  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public Notification(@NotNull String groupId, @Nullable Icon icon, @Nullable String title, @Nullable String subtitle,
                      @Nullable String content, @NotNull NotificationType type, @Nullable NotificationListener listener) {
    this(groupId, title == null ? "" : title, content == null ? "" : content, type);
    myIcon = icon;
    mySubtitle = subtitle;
    myListener = listener;
  }

  public @NotNull String getGroupId() {
    return myGroupId;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }

  public @NotNull Notification setTitle(@Nullable String title) {
    myTitle = title == null ? "" : title;
    return this;
  }

  public @NotNull Notification setTitle(@Nullable String title, @Nullable String subtitle) {
    setTitle(title);
    return setSubtitle(subtitle);
  }

  public @Nullable String getSubtitle() {
    return mySubtitle;
  }

  public @NotNull Notification setSubtitle(@Nullable String subtitle) {
    mySubtitle = subtitle;
    return this;
  }

  public @NotNull String getContent() {
    return myContent;
  }

  public @NotNull Notification setContent(@Nullable String content) {
    myContent = content == null ? "" : content;
    return this;
  }

  public @NotNull NotificationType getType() {
    return myType;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public @NotNull Notification setIcon(@Nullable Icon icon) {
    myIcon = icon;
    return this;
  }

  public @Nullable String getDisplayId() {
    return myDisplayId;
  }

  public @NotNull Notification setDisplayId(@NotNull String displayId) {
    myDisplayId = displayId;
    return this;
  }

  public @Nullable NotificationListener getListener() {
    return myListener;
  }

  public @NotNull Notification setListener(@Nullable NotificationListener listener) {
    myListener = listener;
    return this;
  }

  public @NotNull List<AnAction> getActions() {
    return myActions;
  }

  public @NotNull Notification addAction(@NotNull AnAction action) {
    myActions.add(action);
    return this;
  }

  public @NotNull Notification addActions(@NotNull java.util.Collection<? extends AnAction> actions) {
    myActions.addAll(actions);
    return this;
  }

  public boolean isImportant() {
    return myImportant;
  }

  public @NotNull Notification setImportant(boolean important) {
    myImportant = important;
    return this;
  }

  private boolean myImportantSuggestion;
  private CollapseActionsDirection myCollapseDirection = CollapseActionsDirection.KEEP_RIGHTMOST;

  public boolean isImportantSuggestion() {
    return myImportantSuggestion;
  }

  public @NotNull Notification setImportantSuggestion(boolean importantSuggestion) {
    myImportantSuggestion = importantSuggestion;
    return this;
  }

  public @NotNull CollapseActionsDirection getCollapseDirection() {
    return myCollapseDirection;
  }

  public @NotNull Notification setCollapseDirection(@NotNull CollapseActionsDirection direction) {
    myCollapseDirection = direction;
    return this;
  }

  /** Which actions stay in view when a notification has more than fit. */
  public enum CollapseActionsDirection {KEEP_LEFTMOST, KEEP_RIGHTMOST}

  public boolean isSuggestionType() {
    return mySuggestionType;
  }

  public @NotNull Notification setSuggestionType(boolean suggestionType) {
    mySuggestionType = suggestionType;
    return this;
  }

  public boolean isExpired() {
    return myExpired;
  }

  /**
   * Expiring here only sets the flag, once, and runs the whenExpired callbacks on the calling
   * thread; the platform also hides the notification's balloon.
   */
  public void expire() {
    if (myExpired) return;
    myExpired = true;
    for (Runnable runnable : myWhenExpired) runnable.run();
  }

  public @NotNull Notification whenExpired(@NotNull Runnable whenExpired) {
    myWhenExpired.add(whenExpired);
    return this;
  }

  public void notify(@Nullable Project project) {
    Notifications.Bus.notify(this, project);
  }

  /**
   * Does nothing in this stub, since no balloon is ever shown; the platform hides the
   * notification's balloon if one is open.
   */
  public void hideBalloon() {
  }

  /** Notifications here are printed and published, never shown in a balloon. */
  public @Nullable com.intellij.openapi.ui.popup.Balloon getBalloon() {
    return null;
  }

  @Override
  public String toString() {
    return "Notification[" + myType + "] " + (myTitle.isEmpty() ? myContent : myTitle + (myContent.isEmpty() ? "" : ": " + myContent));
  }
}
