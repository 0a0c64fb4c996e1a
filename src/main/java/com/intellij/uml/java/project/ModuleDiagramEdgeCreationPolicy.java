package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramEdgeCreationPolicy;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.components.Service;

import org.jetbrains.annotations.NotNull;

/**
 * A dependency drawn by hand goes from a module to a module or a library.
 */
@Service(Service.Level.APP)
public final class ModuleDiagramEdgeCreationPolicy implements DiagramEdgeCreationPolicy<ModuleItem> {
  @Override
  public boolean acceptSource(@NotNull DiagramNode<ModuleItem> source) {
    return source.getIdentifyingElement().isModule();
  }

  @Override
  public boolean acceptTarget(@NotNull DiagramNode<ModuleItem> target) {
    return true;
  }
}
