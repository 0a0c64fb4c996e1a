/*
 * Chooses colors for JavaScript structural diagram nodes and edges, and defers to the base class
 * for other elements. Header colors come from generators held by the builder's
 * JSStructuralDiagramModel, keyed by the text before the first slash in the item name, so items
 * sharing that prefix get matching colors. In-scope items are split into probable library files
 * and project files, and the rest use a gray generator. Body backgrounds separate child items,
 * in-scope top-level items and all others. One shared INSTANCE is exposed.
 */
package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.psi.PsiFile;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.ui.LightColors;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

final class JSDiagramColorManager extends DiagramColorManagerBase {
  public static final JSDiagramColorManager INSTANCE = new JSDiagramColorManager();

  @Override
  public @NotNull Color getNodeHeaderBackground(final @NotNull DiagramBuilder builder, final @NotNull DiagramNode node, final Object element) {
    if (element instanceof JSStructuralDiagramItem jsItem) {
      // The cast assumes that any builder drawing a JSStructuralDiagramItem holds a
      // JSStructuralDiagramModel, and it throws otherwise.
      final JSStructuralDiagramModel diagramModel = (JSStructuralDiagramModel)builder.getDataModel();
      final String itemName = jsItem.getName();
      final int delimInd = itemName.indexOf("/");
      // For example, "lodash/fp" gives the key "lodash", while "index" or "/x" (slash at index 0)
      // gives an empty key.
      final String key = delimInd > 0 ? itemName.substring(0, delimInd) : "";
      if (jsItem.isInScope() && jsItem.getElementPointer() != null) {
        final PsiFile file = jsItem.getElementPointer().getContainingFile();
        // A pointer whose file no longer resolves is colored as project code.
        return file != null && JSLibraryUtil.isProbableLibraryFile(file.getVirtualFile())
               ? diagramModel.getColoredGenerator().generate(key)
               : diagramModel.getInProjectGenerator().generate(key);
      }
      // Out-of-scope items, and in-scope items without an element pointer, end up here.
      return diagramModel.getGrayGenerator().generate(key);
    } else {
      return super.getNodeHeaderBackground(builder, node, element);
    }
  }

  public @NotNull Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
    if (edge instanceof JSStructuralUiEdge) {
      Color color = ((JSStructuralUiEdge)edge).getColor();
      if (color != null) {
        return color;
      }
    }
    // Non-JS edges and JS edges without their own color fall back to gray.
    return JBColor.gray;
  }

  @Override
  public @NotNull Color getNodeBackground(final @NotNull DiagramBuilder builder, final @NotNull DiagramNode node,
                                          final Object element, final boolean selected) {
    if (element instanceof JSStructuralDiagramItem) {
      // Child items are checked first, so they stay white even when they are in scope.
      if (((JSStructuralDiagramItem)element).getParent() != null) {
        return JBColor.WHITE;
      }
      else if (((JSStructuralDiagramItem)element).isInScope()) {
        return LightColors.YELLOW;
      }
      else {
        return Gray._250;
      }
    }
    return super.getNodeBackground(builder, node, element, selected);
  }

}
