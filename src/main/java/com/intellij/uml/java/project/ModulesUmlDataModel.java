/*
 * Keeps the module diagram's nodes and edges for a project. The constructor seeds the nodes from
 * one given item or from every module in the project. refreshDataModel then walks module
 * dependencies breadth-first, adding what the shown modules reach, and rebuilds every edge from
 * the order entries. Nodes the user removed are remembered so the walk doesn't bring them back.
 * Each change raises the modification count, which the model reports as its own tracker.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The module diagram's model: the modules and libraries the shown modules depend on (directly or through other
 * modules), and one edge for each dependency between two of them.
 */
public class ModulesUmlDataModel extends DiagramDataModel<ModuleItem> {
  /**
   * Insertion-ordered and keyed by ModuleItem equality, so a library found through several modules
   * has one node, the first one added.
   */
  private final Map<ModuleItem, ModulesUmlNode> myNodes = new LinkedHashMap<>();
  private final List<ModulesUmlEdge> myEdges = new ArrayList<>();
  /**
   * Items deleted from the diagram; refreshDataModel skips them when it adds dependencies.
   */
  private final Set<ModuleItem> myRemovedItems = new HashSet<>();

  public ModulesUmlDataModel(@NotNull Project project,
                             @Nullable ModuleItem element,
                             @Nullable VirtualFile file,
                             @NotNull DiagramPresentationModel presentationModel) {
    // Throws if no provider is registered under ModulesUmlProvider.ID.
    super(project, Objects.requireNonNull(DiagramProvider.<ModuleItem>findByID(ModulesUmlProvider.ID)));
    if (element != null) {
      addElement(element);
    }
    else {
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        addElement(new ModuleItem(module));
      }
    }
  }

  @Override
  public @NotNull Collection<ModulesUmlNode> getNodes() {
    // Returns a copy, so a caller can iterate while the model changes.
    return new ArrayList<>(myNodes.values());
  }

  @Override
  public @NotNull Collection<ModulesUmlEdge> getEdges() {
    return new ArrayList<>(myEdges);
  }

  @Override
  public @NotNull String getNodeName(@NotNull DiagramNode<ModuleItem> node) {
    return node.getIdentifyingElement().getName();
  }

  @Override
  public @Nullable DiagramNode<ModuleItem> addElement(@Nullable ModuleItem element) {
    if (element == null || element.isDisposed()) return null;
    // An item already present returns its existing node, and the count is raised even then.
    ModulesUmlNode node = myNodes.computeIfAbsent(element, item -> new ModulesUmlNode(item, getProvider()));
    incModificationCount();
    return node;
  }

  @Override
  public void removeNode(@NotNull DiagramNode<ModuleItem> node) {
    myNodes.remove(node.getIdentifyingElement());
    myRemovedItems.add(node.getIdentifyingElement());
    // Edges touching the node are removed with it, matched by node identity.
    myEdges.removeIf(edge -> edge.getSource() == node || edge.getTarget() == node);
    incModificationCount();
  }

  @Override
  public void removeEdge(@NotNull DiagramEdge<ModuleItem> edge) {
    myEdges.remove(edge);
    incModificationCount();
  }

  /**
   * Adds what the shown modules depend on (less the nodes deleted from the diagram), then joins every module to the shown
   * modules and libraries it depends on.
   */
  @Override
  public void refreshDataModel() {
    Deque<Module> queue = new ArrayDeque<>();
    // Only module items seed the walk; libraries are leaves.
    for (ModuleItem item : new ArrayList<>(myNodes.keySet())) {
      if (item.isModule()) queue.add(item.getModule());
    }
    while (!queue.isEmpty()) {
      Module module = queue.poll();
      for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
        if (entry instanceof ModuleOrderEntry) {
          Module dependency = ((ModuleOrderEntry)entry).getModule();
          if (dependency == null) continue;
          ModuleItem item = new ModuleItem(dependency);
          // A module is queued only when newly added, so each module is expanded at most once and
          // cycles end. For example, if A depends on B, and B depends on A and library L, the walk
          // adds B, then L with B as its module.
          if (!myNodes.containsKey(item) && !myRemovedItems.contains(item) && addElement(item) != null) queue.add(item.getModule());
        }
        else if (entry instanceof LibraryOrderEntry) {
          ModuleItem library = new ModuleItem(module, ((LibraryOrderEntry)entry).getLibrary(), getProject());
          if (!myRemovedItems.contains(library)) addElement(library);
        }
      }
    }
    // Edges are rebuilt from scratch for each ordered pair of nodes that findOrderEntry links. An
    // edge deleted with removeEdge therefore returns on the next refresh while the dependency
    // exists.
    myEdges.clear();
    for (ModulesUmlNode source : myNodes.values()) {
      for (ModulesUmlNode target : myNodes.values()) {
        if (source != target && ModulesUmlEdge.findOrderEntry(source.getIdentifyingElement(), target.getIdentifyingElement()) != null) {
          myEdges.add(new ModulesUmlEdge(source, target));
        }
      }
    }
    incModificationCount();
  }

  @Override
  public @NotNull ModificationTracker getModificationTracker() {
    // The model counts its own changes through incModificationCount.
    return this;
  }

  @Override
  public void dispose() {
  }
}
