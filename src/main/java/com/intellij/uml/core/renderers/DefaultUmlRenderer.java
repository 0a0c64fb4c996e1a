/*
 * Renders diagram nodes as Swing components. Note nodes get a UmlNoteContainer, and other nodes go
 * through the inherited colored cell renderer. tuneNode fills a wrapper panel with the component
 * that the builder's provider extras create for the node. The storage policy decides what
 * createNodeRealizerComponentKey returns. tuneNode moves it for good to the single-component mode
 * once the provider hands back a DiagramNodeContainer. Borders are empty, and the border color
 * comes from the provider's color manager.
 */
package com.intellij.uml.core.renderers;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeRenderer;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.components.DiagramNodeContainer;
import com.intellij.openapi.graph.builder.renderer.AbstractColoredNodeCellRenderer;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultUmlRenderer extends AbstractColoredNodeCellRenderer implements DiagramNodeRenderer {
  @NotNull
  private static final Point NULL_POINT = new Point(0, 0);
  @NotNull private final DiagramBuilder myBuilder;
  @NotNull private ComponentsStoragePolicy myComponentsStoragePolicy = ComponentsStoragePolicy.ONE_COMPONENT_ON_EACH_SELECTION_STATE;

  public DefaultUmlRenderer(@NotNull final DiagramBuilder builder, @Nullable final ModificationTracker modificationTracker) {
    super(modificationTracker);
    myBuilder = builder;
  }

  @NotNull
  protected Object createNodeRealizerComponentKey(@NotNull Graph2DView view, @NotNull NodeRealizer nodeRealizer, @Nullable Object node, boolean selected) {
    switch (getComponentsStoragePolicy()) {
      case ONE_COMPONENT_FOR_REALIZER_ALWAYS:
        return Boolean.TRUE;
      case ONE_COMPONENT_ON_EACH_SELECTION_STATE:
        return selected;
      default:
        // Reached only by an enum constant that this switch does not list; both current constants
        // return above.
        throw new IncompatibleClassChangeError();
    }
  }

  @NotNull 
  @Override
  protected JComponent createNodeRealizerComponent(@NotNull Graph2DView view, @NotNull NodeRealizer realizer, @Nullable Object nodeObject, boolean selected) {
    // The diagram node is looked up from the realizer's graph node, so the nodeObject argument
    // plays no part in choosing a note container.
    final DiagramNode<?> node = myBuilder.getNodeObject(realizer.getNode());
    if (node instanceof DiagramNoteNode) {
      // Note nodes bypass the base renderer entirely.
      return new UmlNoteContainer((DiagramNoteNode)node, myBuilder, NULL_POINT);
    }
    return super.createNodeRealizerComponent(view, realizer, nodeObject, selected);
  }

  @Override
  public void tuneNode(NodeRealizer realizer, JPanel wrapper) {
    tuneNode(realizer, wrapper, NULL_POINT);
  }

  public void tuneNode(@NotNull NodeRealizer realizer, JPanel wrapper, Point mouseLocation) {
    final DiagramNode node = myBuilder.getNodeObject(realizer.getNode());
    // A realizer with no diagram node leaves the wrapper empty.
    if (node == null) return;
    // Stores the realizer on the wrapper so code holding only the panel can reach it.
    wrapper.putClientProperty("nodeRealizer", realizer);

    JComponent component = myBuilder.getProvider().getExtras().createNodeComponent(node, myBuilder, realizer, wrapper);
    if (component instanceof DiagramNodeContainer) {
      // Once any node yields a container, the policy stays switched for every later key this
      // renderer builds.
      setComponentsStoragePolicy(ComponentsStoragePolicy.ONE_COMPONENT_FOR_REALIZER_ALWAYS);
    }
    // Copies the wrapper's "cell.editor" client property onto the inner component before adding
    // it.
    component.putClientProperty("cell.editor", wrapper.getClientProperty("cell.editor"));
    
    wrapper.add(component, BorderLayout.CENTER);
  }

  @NotNull
  public Border getBorder(NodeRealizer realizer, Object nodeObject, boolean selected) {
    return JBUI.Borders.empty();
  }

  @NotNull
  protected Color getBorderColor(NodeRealizer realizer, Object nodeObject, boolean selected) {
    final DiagramNode<?> node = myBuilder.getNodeObject(realizer.getNode());
    // The node may be null; it is passed to the color manager as is.
    return myBuilder.getProvider().getColorManager().getNodeBorderColor(myBuilder, node, selected);
  }

  @NotNull
  protected ComponentsStoragePolicy getComponentsStoragePolicy() {
    return myComponentsStoragePolicy;
  }

  protected void setComponentsStoragePolicy(@NotNull ComponentsStoragePolicy componentsStoragePolicy) {
    myComponentsStoragePolicy = componentsStoragePolicy;
  }

  protected enum ComponentsStoragePolicy {
    ONE_COMPONENT_FOR_REALIZER_ALWAYS,
    ONE_COMPONENT_ON_EACH_SELECTION_STATE,
  }
}
