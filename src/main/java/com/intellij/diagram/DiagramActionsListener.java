/*
 * Defines a message-bus listener for diagram actions and the event object handed to it. The two
 * default actionPerformed overloads delegate to each other, so an implementation overrides at
 * least one of them; with neither overridden, each call passes to the other without end.
 * DiagramActionEvent bundles the builder, the snapshot taken before the action and the affected
 * files.
 */
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.state.DiagramFullSnapshot;
import com.intellij.diagram.state.DiagramSnapshot;
import com.intellij.psi.PsiFile;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

public interface DiagramActionsListener {
  /**
   * Message bus topic under which these listeners are subscribed and through which they are
   * notified.
   */
  Topic<DiagramActionsListener> TOPIC = new Topic<>(DiagramActionsListener.class);

  /**
   * @deprecated use {@link #actionPerformed(DiagramActionEvent)} instead.
   */
  @Deprecated(forRemoval = true)
  default void actionPerformed(@NotNull DiagramBuilder builder, DiagramState oldState, PsiFile... files) {
    // The oldState argument is not used; the event's snapshot is taken from the builder at the
    // moment of this call.
    actionPerformed(
      new DiagramActionEvent(
        builder,
        DiagramFullSnapshot.Factory.getInstance().makeSnapshot(builder),
        files
      )
    );
  }

  default void actionPerformed(@NotNull DiagramActionEvent event) {
    // Passes getOldSnapshot, which yields an empty state, not the snapshot stored in the event.
    actionPerformed(event.getBuilder(), event.getOldSnapshot(), event.getAffectedFiles());
  }

  final class DiagramActionEvent {
    @NotNull
    private final DiagramBuilder myBuilder;
    @NotNull
    private final DiagramSnapshot myOldSnapshot;
    private final PsiFile @NotNull [] myAffectedFiles;

    public DiagramActionEvent(
      @NotNull DiagramBuilder builder,
      @NotNull DiagramSnapshot oldSnapshot,
      PsiFile @NotNull [] affectedFiles
    ) {
      myBuilder = builder;
      myOldSnapshot = oldSnapshot;
      // The array is stored as given, and getAffectedFiles returns this same array.
      myAffectedFiles = affectedFiles;
    }

    public @NotNull DiagramBuilder getBuilder() {
      return myBuilder;
    }

    /**
     * @deprecated kept only for compatibility, do not use, will always return empty state. Use {@link DiagramActionEvent#getBeforeActionPerformedSnapshot} instead
     */
    @Deprecated
    public @NotNull DiagramState getOldSnapshot() {
      return DiagramState.empty(myBuilder.getProvider());
    }

    /**
     * Returns state of builder's diagram before update, which triggered this action.
     */
    public @NotNull DiagramSnapshot getBeforeActionPerformedSnapshot() {
      return myOldSnapshot;
    }

    public PsiFile @NotNull [] getAffectedFiles() {
      return myAffectedFiles;
    }
  }
}
