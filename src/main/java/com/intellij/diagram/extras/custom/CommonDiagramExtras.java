/*
 * Extends the default diagram customisations with label-style node rendering and three shared
 * on/off categories. createLabelNode first styles the wrapper panel through setNodeBorders and the
 * scheme's background, then returns a label built by createLabel from the element manager's title
 * and a deferred icon. The static mode checks ask the builder's node content manager whether the
 * neighbour-selection or path-to-root category is enabled. Zoom animations are switched on here,
 * unlike the base default.
 */
package com.intellij.diagram.extras.custom;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.components.DiagramNodeDeferredIconsEvaluator;
import com.intellij.diagram.components.ScalableIconWrapper;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.icons.AllIcons;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleColoredText;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.ui.JBUI;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Common diagram settings (not related  to type of {@code <T>})
 */
public class CommonDiagramExtras<T> extends DiagramExtras<T> {

  /**
   * These categories are static, shared instances, so the same object is what isSelectionMode,
   * isPathToRootMode and setNodeBorders look up in each builder's content manager.
   */
  public static final DiagramCategory SELECTION_MODE =
    new DiagramCategory(DiagramBundle.messagePointer("category.name.show.neighbours.of.selected.nodes"), AllIcons.Graph.NodeSelectionMode, false, true, true, true);

  public static final DiagramCategory BORDERS = new DiagramCategory(DiagramBundle.messagePointer("category.name.show.borders"), AllIcons.Graph.SnapToGrid, true, false, false);


  public static final DiagramCategory PATH_TO_ROOT =
    new DiagramCategory(DiagramBundle.messagePointer("category.name.show.paths.root.selection"), AllIcons.Hierarchy.Subtypes, false, true, true, true);


  /**
   * Creates component for node, which showed simple label without any custom buttons and current diagram objects\elements
   */
  public @NotNull JComponent createLabelNode(@NotNull final DiagramNode<T> node,
                                            @NotNull final DiagramBuilder builder,
                                            @NotNull final JPanel wrapper) {
    // The wrapper is styled before the label is built; the label is made non-opaque, so this
    // wrapper background is what shows behind the text.
    setNodeBorders(node, builder, wrapper);
    wrapper.setBackground(builder.getColorScheme().getDefaultBackground());

    return createLabel(builder, node);
  }

  public @NotNull SimpleColoredComponent createLabel(final @NotNull DiagramBuilder builder, final @NotNull DiagramNode<T> node) {
    final SimpleColoredComponent label = new SimpleColoredComponent();
    label.setOpaque(false);
    label.setIconOpaque(false);
    label.setForeground(builder.getColorScheme().getDefaultForeground());

    DiagramElementManager<T> elementManager = node.getProvider().getElementManager();
    SimpleColoredText presentableName = elementManager.getPresentableElementTitle(node.getIdentifyingElement(), builder);
    // With no presentable title the label gets no text, but the icon is still set below.
    if (presentableName != null) {
      presentableName.appendToComponent(label);
    }

    // The icon returned now is set right away, and the callback sets the evaluated icon on the
    // same label when deferred evaluation delivers it; both go through the scaling wrapper.
    Icon icon = DiagramNodeDeferredIconsEvaluator.getInstance().registerEvaluationOrGetReadyIcon(node, evaluatedIcon -> {
      label.setIcon(ScalableIconWrapper.wrap(evaluatedIcon));
    });
    label.setIcon(ScalableIconWrapper.wrap(icon));
    return label;
  }

  /**
   * Apply custom borders for node
   */
  protected void setNodeBorders(final @NotNull DiagramNode<T> node, final @NotNull DiagramBuilder builder, final @NotNull JPanel wrapper) {
    final DiagramNodeContentManager manager = builder.getDataModel().getNodeContentManager();
    final DiagramColorManager colorManager = builder.getProvider().getColorManager();
    // A selected node always gets a line border, even with BORDERS off; otherwise the BORDERS
    // category decides between a line and an empty border, and the colour manager is told the
    // selection state.
    final boolean selected = builder.getGraph().isSelected(builder.getNode(node));
    wrapper.setBorder(selected || manager.isCategoryEnabled(BORDERS)
                      ? JBUI.Borders.customLine(colorManager.getNodeBorderColor(builder, node, selected))
                      : JBUI.Borders.empty());
  }

  /**
   * Overrides the base default of false so that zooming is animated for these diagrams.
   */
  @Override
  public boolean isZoomAnimationsEnabled() {
    return true;
  }

  public static boolean isSelectionMode(final @NotNull DiagramBuilder builder) {
    final DiagramNodeContentManager manager = builder.getDataModel().getNodeContentManager();
    return manager.isCategoryEnabled(SELECTION_MODE);
  }

  public static boolean isPathToRootMode(final @NotNull DiagramBuilder builder) {
    final DiagramNodeContentManager manager = builder.getDataModel().getNodeContentManager();
    return manager.isCategoryEnabled(PATH_TO_ROOT);
  }
}
