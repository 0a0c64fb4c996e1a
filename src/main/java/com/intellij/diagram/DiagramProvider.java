/*
 * Base for a plugin-contributed kind of diagram, registered through the extension point and found
 * by its ID. Subclasses supply the element, VFS and relationship managers and build the data
 * model. Every other factory has a default: new empty extras, the base colour manager, the shared
 * empty visibility manager, no scope manager, and a node content manager with no categories.
 * getAllContentCategories merges the node and relationship categories into one list.
 */
package com.intellij.diagram;

import com.intellij.diagram.actions.DiagramNodeIntentionAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of diagram, contributed by a plugin: it says which elements it shows and builds their data model.
 */
public abstract class DiagramProvider<T> {
  /**
   * findByID searches the providers registered here.
   */
  public static final ExtensionPointName<DiagramProvider<?>> DIAGRAM_PROVIDER = ExtensionPointName.create("com.intellij.diagram.Provider");

  /**
   * Shared by both action getters; an empty array has no elements to change, so sharing it is
   * harmless.
   */
  private static final AnAction[] NO_ACTIONS = new AnAction[0];

  public abstract @NotNull String getID();

  public abstract @NotNull @Nls String getPresentableName();

  public abstract @NotNull DiagramElementManager<T> getElementManager();

  public abstract @NotNull DiagramVfsResolver<T> getVfsResolver();

  public abstract @NotNull DiagramRelationshipManager<T> getRelationshipManager();

  public abstract @NotNull DiagramDataModel<T> createDataModel(@NotNull Project project,
                                                               @Nullable T element,
                                                               @Nullable VirtualFile file,
                                                               @NotNull DiagramPresentationModel presentationModel);

  public @Nullable DiagramPresentationModel createPresentationModel(@NotNull Project project, @NotNull Graph2D graph) {
    return null;
  }

  public @NotNull DiagramExtras<T> getExtras() {
    // Each call makes a new DiagramExtras, so state kept in one result is not seen through the
    // next call.
    return new DiagramExtras<>();
  }

  public @NotNull DiagramColorManager getColorManager() {
    return new DiagramColorManagerBase();
  }

  public @NotNull DiagramVisibilityManager createVisibilityManager() {
    // Returns a shared instance, while the other factories here create new objects.
    return EmptyDiagramVisibilityManager.INSTANCE;
  }

  public @NotNull DiagramItemOrderingManager createItemOrderingManager() {
    return new DiagramItemOrderingManager();
  }

  public @Nullable DiagramScopeManager<T> createScopeManager(@NotNull Project project) {
    return null;
  }

  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new AbstractDiagramNodeContentManager() {
      @Override
      public DiagramCategory @NotNull [] getContentCategories() {
        return DiagramCategory.EMPTY_ARRAY;
      }
    };
  }

  /**
   * By default every call creates a fresh manager, so categories enabled on one result are lost on
   * the next call unless a subclass overrides this to keep one instance.
   */
  public @NotNull DiagramNodeContentManager getNodeContentManager() {
    return createNodeContentManager();
  }

  /**
   * The categories of node content and of relationships, each once.
   */
  public DiagramCategory @NotNull [] getAllContentCategories() {
    // LinkedHashSet keeps first-seen order and drops duplicates: node categories [A, B] and
    // relationship categories [B, C] give [A, B, C].
    Set<DiagramCategory> categories = new LinkedHashSet<>();
    for (DiagramCategory category : getNodeContentManager().getContentCategories()) categories.add(category);
    for (DiagramCategory category : getRelationshipManager().getContentCategories()) categories.add(category);
    return categories.toArray(DiagramCategory.EMPTY_ARRAY);
  }

  /**
   * The popup flag is ignored by default, and the same presentable name is used in both cases.
   */
  public @NotNull @Nls String getActionName(boolean isPopup) {
    return getPresentableName();
  }

  public @Nullable Icon getActionIcon(boolean isPopup) {
    return null;
  }

  public @NotNull @Nls String getRefinedPresentableName(@Nullable T element, @NotNull Collection<T> additionalElements) {
    return getPresentableName();
  }

  public AnAction @NotNull [] getCreateNewActions() {
    return NO_ACTIONS;
  }

  public AnAction @NotNull [] getCreateNewNodeElementActions() {
    return NO_ACTIONS;
  }

  /**
   * @return which nodes an edge drawn by the user may join; null when edges are not drawn by hand.
   */
  public @Nullable DiagramEdgeCreationPolicy<T> getEdgeCreationPolicy() {
    return null;
  }

  @SuppressWarnings("unchecked")
  public DiagramNodeIntentionAction<T> @NotNull [] getNodeIntentionActions() {
    // A new empty array on each call; the unchecked warning comes from creating an array of a
    // generic type.
    return new DiagramNodeIntentionAction[0];
  }

  @SuppressWarnings("unchecked")
  public static @Nullable <T> DiagramProvider<T> findByID(@Nullable String id) {
    // A linear scan where the first provider with an equal ID wins. A null id matches none, since
    // equals(null) is false. The cast is unchecked: the caller's T is never checked against the
    // provider's element type.
    for (DiagramProvider<?> provider : DIAGRAM_PROVIDER.getExtensionList()) {
      if (provider.getID().equals(id)) return (DiagramProvider<T>)provider;
    }
    return null;
  }

  @Override
  public String toString() {
    // The string form is the ID, the same value findByID matches.
    return getID();
  }
}
