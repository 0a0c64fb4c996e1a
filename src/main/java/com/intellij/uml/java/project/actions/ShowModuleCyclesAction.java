/*
 * A node action that starts an asynchronous search for simple dependency cycles through the chosen
 * module. It then highlights every node on those cycles, or shows a notification naming the module
 * when there are none. Highlighting happens only when the diagram's presentation is a
 * DiagramSelectionModePresentationModelImpl; otherwise found cycles leave the view unchanged. The
 * result is handled on the executor that Futures.inEdt() supplies.
 */
package com.intellij.uml.java.project.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramNodeIntentionAction;
import com.intellij.diagram.util.DiagramAlgorithmsService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.uml.java.project.ModuleItem;
import com.intellij.uml.presentation.DiagramSelectionModePresentationModelImpl;
import com.intellij.uml.utils.DiagramBundle;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Singles out the modules that lie on a dependency cycle through the selected module.
 */
public final class ShowModuleCyclesAction extends DiagramNodeIntentionAction<ModuleItem> {
  @Override
  public boolean isAvailable(@NotNull DiagramNode<ModuleItem> node, @NotNull DiagramBuilder builder) {
    // Library nodes are excluded; only a module node can start the search.
    return node.getIdentifyingElement().isModule();
  }

  @Override
  public void invoke(@NotNull DiagramNode<ModuleItem> node, @NotNull DiagramBuilder builder) {
    // Source and target are the same node, searched along edge direction with no filter, so the
    // paths sought start and end at it.
    var params = new DiagramAlgorithmsService.PathFindingParams(node, node,
                                                                DiagramAlgorithmsService.PathDirection.DIRECTED_SOURCE_TO_TARGET,
                                                                DiagramAlgorithmsService.PathFilter.All.getInstance());
    DiagramAlgorithmsService.getInstance().findAllSimpleCyclesAsync(builder, params).thenAcceptAsync(cycles -> {
      Set<DiagramNode<?>> nodes = new LinkedHashSet<>();
      for (List<DiagramNode<?>> cycle : cycles) {
        // Only cycles that contain the chosen node are merged. The LinkedHashSet keeps first-seen
        // order and lists a node shared by several cycles once.
        if (cycle.contains(node)) nodes.addAll(cycle);
      }
      if (nodes.isEmpty()) {
        DiagramAction.showNotification(DiagramBundle.message("modules.diagram.no.cycles", node.getIdentifyingElement().getName()), builder);
      }
      else if (builder.getPresentationModel() instanceof DiagramSelectionModePresentationModelImpl presentation) {
        presentation.setHighlightedNodes(nodes);
      }
    }, Futures.inEdt());
  }

  @Override
  public @Nls @NotNull String getActionName() {
    return DiagramBundle.message("modules.diagram.show.cycles");
  }
}
