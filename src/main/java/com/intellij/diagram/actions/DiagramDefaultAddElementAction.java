package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.util.DiagramUpdateService;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Adds elements to a diagram's data model and refreshes the diagram, keeping the layout of the nodes already there.
 */
public final class DiagramDefaultAddElementAction {
  private DiagramDefaultAddElementAction() {
  }

  public static void addElements(@NotNull DiagramBuilder builder, @NotNull Collection<Object> elements) {
    @SuppressWarnings("unchecked") DiagramDataModel<Object> dataModel = (DiagramDataModel<Object>)builder.getDataModel();
    for (Object element : elements) {
      dataModel.addElement(element);
    }
    DiagramUpdateService.getInstance().requestDataModelRefreshPreservingLayout(builder).runAsync();
  }
}
