/*
 * Supplies the module diagram's extra behaviour as one application-wide service: drag-and-drop, an
 * add-element action, a dependency elements provider, two extra actions, a left-to-right
 * hierarchic layout, and context data for the current selection. getData does most of the work: it
 * looks at selected nodes first and, only when none are selected, at a single selected edge,
 * mapping the requested data key to a module, library, navigatable, module array or search scope.
 * Any key it cannot answer yields null.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.layout.LayoutOrientation;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.OrderEntryNavigatable;
import com.intellij.openapi.module.impl.scopes.LibraryScope;
import com.intellij.openapi.project.Project;
import com.intellij.packageDependencies.actions.AnalyzeDependenciesOnSpecifiedTargetAction;
import com.intellij.pom.Navigatable;
import com.intellij.uml.java.project.actions.AddModuleAction;
import com.intellij.uml.java.project.actions.ShowModuleCyclesAction;
import com.intellij.uml.java.project.actions.ShowPathsToModuleAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class ModulesUmlExtras extends CommonDiagramExtras<ModuleItem> {
  /**
   * Held by the application-level service, so every diagram gets this same drag-and-drop provider
   * instance.
   */
  private final ModulesUmlDnDProvider dndProvider = new ModulesUmlDnDProvider();
  private final List<AnAction> myExtraActions = Arrays.asList(new ShowPathsToModuleAction(),
                                                              new ShowModuleCyclesAction());

  @Override
  public ModulesUmlDnDProvider getDnDProvider() {
    return dndProvider;
  }

  @Override
  public DiagramAddElementAction getAddElementHandler() {
    // A new action object is created on each call, unlike the provider array and extra-action
    // list, which are shared.
    return new AddModuleAction();
  }

  private static final DiagramElementsProvider[] PROVIDERS = {new ModuleDependenciesProvider()};

  @Override
  public DiagramElementsProvider<ModuleItem> @NotNull [] getElementsProviders() {
    return PROVIDERS;
  }

  @Override
  public @NotNull List<AnAction> getExtraActions() {
    return myExtraActions;
  }

  @Override
  public Layouter getCustomLayouter(GraphSettings graphSettings, Project project) {
    // A fresh layouter is built per call: layers run left to right, nodes stay at least 20 apart
    // and layers at least 50 apart, and layers are assigned by a breadth-first layerer.
    HierarchicGroupLayouter layouter = GraphManager.getGraphManager().createHierarchicGroupLayouter();
    layouter.setOrientationLayouter(GraphManager.getGraphManager().createOrientationLayouter(LayoutOrientation.LEFT_TO_RIGHT));
    layouter.setMinimalNodeDistance(20);
    layouter.setMinimalLayerDistance(50);
    layouter.setLayerer(GraphManager.getGraphManager().createBFSLayerer());
    return layouter;
  }

  @Override
  public Object getData(@NotNull String dataId, @NotNull List<DiagramNode<ModuleItem>> nodes, @NotNull DiagramBuilder builder) {
    // Node selection takes priority; edges are consulted only when no node is selected at all.
    if (!nodes.isEmpty()) {
      if (nodes.size() == 1) {
        DiagramNode<ModuleItem> ghNode = nodes.get(0);
        ModuleItem data = ghNode.getIdentifyingElement();
        // The module key is answered only for module items and the library key only for library
        // items, while the navigatable is returned for any single node.
        Navigatable descriptor = data.getNavigatable();
        if (LangDataKeys.MODULE_CONTEXT.is(dataId) && data.isModule()) {
          return data.getModule();
        }
        if (LangDataKeys.LIBRARY.is(dataId) && data.isLibrary()) {
          return data.getLibrary();
        }
        if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
          return descriptor;
        }
      }
      // With several nodes only the module array key is answered; non-module nodes are skipped, so
      // selecting only libraries yields an empty array.
      if (nodes.size() > 1) {
        if (LangDataKeys.MODULE_CONTEXT_ARRAY.is(dataId)) {
          ArrayList<Module> modules = new ArrayList<>();
          for (DiagramNode<ModuleItem> ghNode : nodes) {
            if (ghNode.getIdentifyingElement().isModule()) modules.add(ghNode.getIdentifyingElement().getModule());
          }
          return modules.toArray(Module.EMPTY_ARRAY);
        }
      }
    }
    else {
      // Exactly one selected edge is needed here; zero or several edges fall through to null.
      List<DiagramEdge<?>> edges = DiagramSelectionService.getInstance().getSelectedEdges(builder);
      if (edges.size() == 1) {
        DiagramEdge ghEdge = edges.get(0);
        if (ghEdge instanceof ModulesUmlEdge) {
          ModulesUmlEdge moduleEdge = (ModulesUmlEdge)ghEdge;
          ModuleItem srcData = moduleEdge.getSource().getIdentifyingElement();
          ModuleItem trgData = moduleEdge.getTarget().getIdentifyingElement();
          // Navigation opens the source module at the order entry the edge resolves to, which
          // requires the source end to be a module.
          if (CommonDataKeys.NAVIGATABLE.is(dataId) && srcData.isModule()) {
            return new OrderEntryNavigatable(srcData.getModule(), moduleEdge.findOrderEntry());
          }
          // Returned only when both ends are modules, with the source first.
          if (LangDataKeys.MODULE_CONTEXT_ARRAY.is(dataId) && srcData.isModule() && trgData.isModule()) {
            return new Module[]{srcData.getModule(), trgData.getModule()};
          }
          if (LangDataKeys.MODULE_CONTEXT.is(dataId) && srcData.isModule()) {
            return srcData.getModule();
          }
          // The scope follows the edge's target: the target module's own scope, or a library scope
          // in the source item's project; any other target falls through to null.
          if (AnalyzeDependenciesOnSpecifiedTargetAction.TARGET_SCOPE_KEY.is(dataId)) {
            if (trgData.isModule()) {
              return trgData.getModule().getModuleScope();
            }
            else if (trgData.isLibrary()) {
              return new LibraryScope(srcData.getProject(), trgData.getLibrary());
            }
          }
        }
      }
    }
    // Reached for unanswered keys, an empty selection, or a single edge that is not a
    // ModulesUmlEdge.
    return null;
  }
}
