package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiFile;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.uml.core.renderers.DefaultUmlRenderer;
import com.intellij.util.ui.JBUI;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

class JSModulesDiagramProvider$3$1 extends DefaultUmlRenderer {
  final JSModulesDiagramProvider$3 myOuter;

  JSModulesDiagramProvider$3$1(JSModulesDiagramProvider$3 outer,
                               DiagramBuilder builder,
                               ModificationTracker modificationTracker) {
    super(builder, modificationTracker);
    myOuter = outer;
  }

  @Override
  public void tuneNode(NodeRealizer nr, JPanel wrapper) {
    // Light gray is the default border for every node that none of the cases below match.
    Border border = JBUI.Borders.customLine(Gray._190);
    final DiagramNode jsDiagramNode = myOuter.getBuilder().getNodeObject(nr.getNode());
    if (jsDiagramNode instanceof JSStructuralUiNode) {
      final JSStructuralDiagramItem diagramElement = ((JSStructuralUiNode)jsDiagramNode).getIdentifyingElement();
      if (diagramElement.isInScope()) {
        final PsiFile file = diagramElement.getElementPointer() != null ? diagramElement.getElementPointer().getContainingFile() : null;
        // Only in-scope project files get a black border. In-scope library files and unresolved
        // files keep the default.
        if (file != null && !JSLibraryUtil.isProbableLibraryFile(file.getVirtualFile())) {
          border = JBUI.Borders.customLine(JBColor.black);
        }
      }
      else if (diagramElement.getElementPointer() == null &&
               !JSModulesDiagramUtils.startsWithHttpProtocol(diagramElement.getName())) {
        border = JBUI.Borders.customLine(JBColor.red);
      }
    }
    wrapper.setBorder(border);
    // The parent's border is cleared so that only the wrapper's border is visible.
    if (wrapper.getParent() instanceof JComponent) {
      ((JComponent)wrapper.getParent()).setBorder(JBUI.Borders.empty());
    }
    // The base renderer runs after the border is set.
    super.tuneNode(nr, wrapper);
  }
}
