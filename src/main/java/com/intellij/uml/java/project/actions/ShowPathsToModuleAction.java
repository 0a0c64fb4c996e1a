/*
 * A node action that highlights the nodes on paths from the diagram's root node to the selected
 * node. The root is the node whose element equals the data model's original element. findRoot is
 * used both for availability and for invocation, so the action is unavailable when the root is not
 * shown or when the selected node is the root itself.
 */
package com.intellij.uml.java.project.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramNodeIntentionAction;
import com.intellij.diagram.util.DiagramAlgorithmsService;
import com.intellij.uml.java.project.ModuleItem;
import com.intellij.uml.presentation.DiagramSelectionModePresentationModelImpl;
import com.intellij.uml.utils.DiagramBundle;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singles out the dependency paths from the diagram's module to the selected module or library.
 */
public final class ShowPathsToModuleAction extends DiagramNodeIntentionAction<ModuleItem> {
  @Override
  public boolean isAvailable(@NotNull DiagramNode<ModuleItem> node, @NotNull DiagramBuilder builder) {
    DiagramNode<ModuleItem> root = findRoot(builder);
    // Compares node objects, not their elements.
    return root != null && root != node;
  }

  @Override
  public void invoke(@NotNull DiagramNode<ModuleItem> node, @NotNull DiagramBuilder builder) {
    DiagramNode<ModuleItem> root = findRoot(builder);
    if (root == null) return;
    @SuppressWarnings("unchecked") var dataModel = (DiagramDataModel<ModuleItem>)builder.getDataModel();
    DiagramAlgorithmsService service = DiagramAlgorithmsService.getInstance();
    // collectNodes flattens the found paths into their nodes. If that collection is empty,
    // setHighlightedNodes clears the highlight set, which ends selection mode instead of
    // highlighting anything.
    var pathNodes = service.collectNodes(service.getPathsFromRoot(root, List.of(node), dataModel));
    if (builder.getPresentationModel() instanceof DiagramSelectionModePresentationModelImpl presentation) {
      presentation.setHighlightedNodes(pathNodes);
    }
  }

  @SuppressWarnings("unchecked")
  private static @Nullable DiagramNode<ModuleItem> findRoot(@NotNull DiagramBuilder builder) {
    Object original = builder.getDataModel().getOriginalElement();
    for (DiagramNode<?> node : builder.getDataModel().getNodes()) {
      // Returns the first node whose element equals the original element. The cast assumes that a
      // module diagram's nodes carry ModuleItem.
      if (node.getIdentifyingElement().equals(original)) return (DiagramNode<ModuleItem>)node;
    }
    return null;
  }

  @Override
  public @Nls @NotNull String getActionName() {
    return DiagramBundle.message("modules.diagram.show.paths");
  }
}
