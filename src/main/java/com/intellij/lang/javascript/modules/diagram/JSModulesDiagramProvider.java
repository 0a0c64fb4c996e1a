/*
 * Registers the module dependency diagram under the ID "JS_MODULES". The element manager turns the
 * file in the current data context into a diagram item, but only when it is a JSFile. The VFS
 * resolver turns items into file URLs and back. JSStructuralDiagramModel builds the nodes from the
 * chosen item. The presentation model turns on the single "all" category and shows "got it"
 * balloons, and its renderer draws each node's border from the item's scope and whether it
 * resolved. The provider's myGotItMessageActive flag is shared by every presentation model this
 * provider creates.
 */
package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.ui.GotItMessage;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.core.renderers.DefaultUmlRenderer;
import com.intellij.uml.presentation.DiagramPresentationModelImpl;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diagram of a JavaScript file's module dependencies: the modules it imports, theirs in turn, and the imports between them.
 */
public final class JSModulesDiagramProvider extends DiagramProvider<JSStructuralDiagramItem> {
  public static final String ID = "JS_MODULES";

  /**
   * Holds the single category. ContentManager returns this instance and customizeSettings enables
   * this same instance, so both must refer to the same object.
   */
  static final class Holder {
    static final DiagramCategory myAllCategory =
      new DiagramCategory(JavaScriptBundle.messagePointer("javascript.module.dependencies.category.all"), null, true);
  }

  /**
   * Set while a "got it" message of one of this provider's diagrams is open.
   */
  boolean myGotItMessageActive;

  /**
   * Nodes are accepted only as JSStructuralDiagramItem, and both the title and the tooltip are the
   * item's name.
   */
  private static final class ElementManager extends AbstractDiagramElementManager<JSStructuralDiagramItem> {
    @Override
    public @Nullable JSStructuralDiagramItem findInDataContext(@NotNull DataContext context) {
      PsiFile file = CommonDataKeys.PSI_FILE.getData(context);
      // Any other kind of file, or no file in the context, gives no item.
      return file instanceof JSFile ? createItem(file) : null;
    }

    @Override
    public boolean isAcceptableAsNode(@Nullable Object element) {
      return element instanceof JSStructuralDiagramItem;
    }

    @Override
    public @Nullable String getElementTitle(JSStructuralDiagramItem element) {
      return element.getName();
    }

    @Override
    public @Nullable String getNodeTooltip(JSStructuralDiagramItem element) {
      return element.getName();
    }
  }

  /**
   * Lets a diagram name its nodes by a string, the file URL, and turn that string back into an
   * item later.
   */
  private static final class VfsResolver implements DiagramVfsResolver<JSStructuralDiagramItem> {
    @Override
    public @Nullable String getQualifiedName(@Nullable JSStructuralDiagramItem element) {
      // A null item, an item without a pointer, or a pointer with no virtual file gives no name.
      VirtualFile file = element != null && element.getElementPointer() != null ? element.getElementPointer().getVirtualFile() : null;
      return file != null ? file.getUrl() : null;
    }

    @Override
    public @Nullable JSStructuralDiagramItem resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
      VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fqn);
      PsiFile psiFile = file != null ? PsiManager.getInstance(project).findFile(file) : null;
      // The URL goes through VirtualFileManager and then PsiManager; a missing file or one that is
      // not a JSFile gives null. A resolved URL yields a new item built the same way as in
      // findInDataContext.
      return psiFile instanceof JSFile ? createItem(psiFile) : null;
    }
  }

  private static final class ContentManager extends AbstractDiagramNodeContentManager {
    @Override
    public DiagramCategory @NotNull [] getContentCategories() {
      return new DiagramCategory[]{Holder.myAllCategory};
    }
  }

  private final ElementManager myElementManager = new ElementManager();
  private final VfsResolver myVfsResolver = new VfsResolver();

  public JSModulesDiagramProvider() {
    // Ties the element manager to this provider. This is done in the constructor, because the
    // field is set before the constructor body runs.
    myElementManager.setUmlProvider(this);
  }

  @NotNull
  private static JSStructuralDiagramItem createItem(@NotNull PsiFile file) {
    // The item's name is the file's short name, e.g. "app.js", and a smart pointer keeps track of
    // the file across edits.
    return new JSStructuralDiagramItem(file.getName(), SmartPointerManager.createPointer(file), null, true);
  }

  @Override
  public @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull String getPresentableName() {
    return JavaScriptBundle.message("javascript.module.dependencies.diagram.name");
  }

  @Override
  public @NotNull DiagramElementManager<JSStructuralDiagramItem> getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiagramVfsResolver<JSStructuralDiagramItem> getVfsResolver() {
    return myVfsResolver;
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull DiagramRelationshipManager<JSStructuralDiagramItem> getRelationshipManager() {
    // The shared no-relationship manager is cast to this provider's item type.
    return (DiagramRelationshipManager<JSStructuralDiagramItem>)DiagramRelationshipManager.NO_RELATIONSHIP_MANAGER;
  }

  @Override
  public @NotNull DiagramDataModel<JSStructuralDiagramItem> createDataModel(@NotNull Project project,
                                                                          @Nullable JSStructuralDiagramItem element,
                                                                          @Nullable VirtualFile file,
                                                                          @NotNull DiagramPresentationModel presentationModel) {
    // The model is built from the project, this provider and the chosen item, which may be null.
    return new JSStructuralDiagramModel(project, this, element);
  }

  @Override
  public @Nullable DiagramPresentationModel createPresentationModel(@NotNull Project project, @NotNull Graph2D graph) {
    // The provider is passed twice: once typed, so the model can reach the shared got-it flag, and
    // once as the base class's DiagramProvider.
    return new PresentationModel(this, graph, project, this);
  }

  @Override
  public @NotNull DiagramColorManager getColorManager() {
    return JSDiagramColorManager.INSTANCE;
  }

  @Override
  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new ContentManager();
  }

  private static final class PresentationModel extends DiagramPresentationModelImpl {
    final JSModulesDiagramProvider myProvider;

    PresentationModel(JSModulesDiagramProvider provider,
                      Graph2D graph,
                      Project project,
                      DiagramProvider diagramProvider) {
      super(graph, project, diagramProvider);
      this.myProvider = provider;
    }

    /**
     * Users cannot toggle categories. The all-category is switched on in customizeSettings instead.
     */
    public boolean allowChangeVisibleCategories() {
      return false;
    }

    @Override
    public void customizeSettings(@NotNull Graph2DView view, @NotNull EditMode editMode) {
      super.customizeSettings(view, editMode);

      final DiagramBuilder builder = getBuilder();
      final DiagramNodeContentManager contentManager =
        Objects.requireNonNull(builder.getDataModel().getNodeContentManager());
      // Runs after the base settings so that the only category is on before the view shows.
      // requireNonNull fails at once if the data model has no content manager.
      contentManager.setCategoryEnabled(JSModulesDiagramProvider.Holder.myAllCategory, true);

      final JComponent viewComponent = builder.getView().getJComponent();
      // The introductory message appears until its callback stores the shown flag. After that, a
      // message appears only when the diagram has no nodes.
      if (!PropertiesComponent.getInstance().isTrueValue("js.modules.notification.shown")) {
        showGotItMessage(viewComponent, JavaScriptBundle.message("javascript.module.dependencies.got.it.text"));
      }
      else if (getBuilder().getDataModel().getNodes().size() == 0) {
        showGotItMessage(viewComponent, JavaScriptBundle.message("javascript.module.dependencies.empty.got.it.text"));
      }

    }

    private void showGotItMessage(final JComponent viewComponent, @NlsContexts.PopupContent final String gotItText) {
      // The balloon waits until the view is first shown, so it anchors to a displayed component.
      UiNotifyConnector.doWhenFirstShown(viewComponent, () -> {
        // The flag lives on the provider, so only one message is open at a time across this
        // provider's diagrams. The callback clears the flag again.
        if (myProvider.myGotItMessageActive) return;
        myProvider.myGotItMessageActive = true;
        GotItMessage.createMessage(JavaScriptBundle.message("javascript.module.dependencies.got.it.title"), gotItText)
          .setCallback(() -> {
            myProvider.myGotItMessageActive = false;
            // The flag is stored through the application-level PropertiesComponent, so once one
            // balloon is dismissed the introduction never shows again in any project.
            PropertiesComponent.getInstance().setValue("js.modules.notification.shown", true);
          })
          .setDisposable(getBuilder())
          .show(RelativePoint.getSouthEastOf(viewComponent), Balloon.Position.below);
      });
    }

    @NotNull
    @Override
    protected DefaultUmlRenderer createRenderer() {
      // The renderer gets this presentation model so that tuneNode can reach the builder and map
      // graph nodes to diagram nodes.
      return new Renderer(this, getBuilder(), getModificationTrackerOfViewUpdates());
    }

    @Override
    public @Nullable String getNodeTooltip(@Nullable DiagramNode node) {
      // A null node gives a null tooltip.
      return node != null ? node.getTooltip() : null;
    }

    @Override
    public @Nullable String getEdgeTooltip(DiagramEdge edge) {
      if (edge instanceof JSStructuralUiEdge) {
        // Structural edges give their own tooltip; every other edge uses the base tooltip.
        return ((JSStructuralUiEdge)edge).getTooltip();
      }
      return super.getEdgeTooltip(edge);
    }
  }

  private static final class Renderer extends DefaultUmlRenderer {
    final PresentationModel myOuter;

    Renderer(PresentationModel outer,
             DiagramBuilder builder,
             ModificationTracker modificationTracker) {
      super(builder, modificationTracker);
      myOuter = outer;
    }

    @Override
    public void tuneNode(NodeRealizer nr, JPanel wrapper) {
      // Light gray is the default border for every node that none of the cases below match.
      Border border = JBUI.Borders.customLine(Gray._190);
      // Maps the graph's node back to the diagram node. Nodes that are not JSStructuralUiNode keep
      // the gray border.
      final DiagramNode jsDiagramNode = myOuter.getBuilder().getNodeObject(nr.getNode());
      if (jsDiagramNode instanceof JSStructuralUiNode) {
        final JSStructuralDiagramItem diagramElement = ((JSStructuralUiNode)jsDiagramNode).getIdentifyingElement();
        // Border cases: an in-scope project file gets black; an in-scope library file or
        // unresolved in-scope item stays gray; an out-of-scope item with no pointer whose name is
        // not an http URL gets red; any other out-of-scope item stays gray.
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
          // An unresolved name such as "./missing" is drawn red, while a name starting with an
          // http protocol, a URL import, keeps the gray border.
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
}
