package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diagram of a JavaScript file's module dependencies: the modules it imports, theirs in turn, and the imports between them.
 */
public final class JSModulesDiagramProvider extends DiagramProvider<JSStructuralDiagramItem> {
  public static final String ID = "JS_MODULES";

  static final class Holder {
    static final DiagramCategory myAllCategory =
      new DiagramCategory(JavaScriptBundle.messagePointer("javascript.module.dependencies.category.all"), null, true);
  }

  /**
   * Set while a "got it" message of one of this provider's diagrams is open.
   */
  boolean myGotItMessageActive;

  // named nested classes: the anonymous class numbers of this class are taken by JSModulesDiagramProvider$3 and its renderer
  private static final class ElementManager extends AbstractDiagramElementManager<JSStructuralDiagramItem> {
    @Override
    public @Nullable JSStructuralDiagramItem findInDataContext(@NotNull DataContext context) {
      PsiFile file = CommonDataKeys.PSI_FILE.getData(context);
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

  private static final class VfsResolver implements DiagramVfsResolver<JSStructuralDiagramItem> {
    @Override
    public @Nullable String getQualifiedName(@Nullable JSStructuralDiagramItem element) {
      VirtualFile file = element != null && element.getElementPointer() != null ? element.getElementPointer().getVirtualFile() : null;
      return file != null ? file.getUrl() : null;
    }

    @Override
    public @Nullable JSStructuralDiagramItem resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
      VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fqn);
      PsiFile psiFile = file != null ? PsiManager.getInstance(project).findFile(file) : null;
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
    myElementManager.setUmlProvider(this);
  }

  @NotNull
  private static JSStructuralDiagramItem createItem(@NotNull PsiFile file) {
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
    return (DiagramRelationshipManager<JSStructuralDiagramItem>)DiagramRelationshipManager.NO_RELATIONSHIP_MANAGER;
  }

  @Override
  public @NotNull DiagramDataModel<JSStructuralDiagramItem> createDataModel(@NotNull Project project,
                                                                          @Nullable JSStructuralDiagramItem element,
                                                                          @Nullable VirtualFile file,
                                                                          @NotNull DiagramPresentationModel presentationModel) {
    return new JSStructuralDiagramModel(project, this, element);
  }

  @Override
  public @Nullable DiagramPresentationModel createPresentationModel(@NotNull Project project, @NotNull Graph2D graph) {
    return new JSModulesDiagramProvider$3(this, graph, project, this);
  }

  @Override
  public @NotNull DiagramColorManager getColorManager() {
    return JSDiagramColorManager.INSTANCE;
  }

  @Override
  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new ContentManager();
  }
}
