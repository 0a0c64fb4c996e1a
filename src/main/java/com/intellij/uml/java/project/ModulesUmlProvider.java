/*
 * Registers the module dependency diagram with the diagram framework under the ID MODULES. Most
 * collaborators, including node content, VFS resolver, relationships, edge policy, colors and
 * extras, are looked up as application services on each call, so all diagrams share them. The
 * element manager belongs to this provider instance, while data and presentation models are
 * created fresh per diagram. Node intentions are built once on first use and then shared.
 */
package com.intellij.uml.java.project;

import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdgeCreationPolicy;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.EmptyDiagramVisibilityManager;
import com.intellij.diagram.actions.DiagramNodeIntentionAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.java.project.actions.ShowModuleCyclesAction;
import com.intellij.uml.java.project.actions.ShowModuleUsagesAction;
import com.intellij.uml.java.project.actions.ShowPathsToModuleAction;
import com.intellij.uml.presentation.DiagramSelectionModePresentationModelImpl;
import com.intellij.uml.utils.DiagramBundle;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModulesUmlProvider extends DiagramProvider<ModuleItem> {
  /**
   * Must satisfy the pattern declared on getID: letters, digits, underscore and hyphen only.
   */
  public static final String ID = "MODULES";
  private final ModulesUmlElementManager myElementManager = new ModulesUmlElementManager();

  /**
   * The element manager needs a back-reference to its provider, so it is linked as soon as the
   * provider is constructed.
   */
  public ModulesUmlProvider() {
    myElementManager.setUmlProvider(this);
  }

  @Override
  public @Pattern("[a-zA-Z0-9_-]*") @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull DiagramVisibilityManager createVisibilityManager() {
    // Module items have no visibility levels, so the shared empty manager is returned.
    return EmptyDiagramVisibilityManager.INSTANCE;
  }

  @Override
  public @NotNull DiagramNodeContentManager getNodeContentManager() {
    // Returns the shared service, whereas createNodeContentManager below builds a separate
    // instance on each call.
    return ApplicationManager.getApplication().getService(ModulesUmlCategoryManager.class);
  }

  @Override
  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new ModulesUmlCategoryManager();
  }

  @Override
  public @NotNull ModulesUmlElementManager getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiagramVfsResolver<ModuleItem> getVfsResolver() {
    return ApplicationManager.getApplication().getService(ModulesUmlVfsResolver.class);
  }

  @Override
  public @NotNull DiagramRelationshipManager<ModuleItem> getRelationshipManager() {
    return ApplicationManager.getApplication().getService(ModulesUmlRelationshipManager.class);
  }

  @Override
  public DiagramEdgeCreationPolicy<ModuleItem> getEdgeCreationPolicy() {
    return ApplicationManager.getApplication().getService(ModuleDiagramEdgeCreationPolicy.class);
  }

  @Override
  public @NotNull String getPresentableName() {
    return DiagramBundle.message("modules.diagram.presentable.name");
  }

  @Override
  public @NotNull DiagramDataModel<ModuleItem> createDataModel(@NotNull Project project,
                                                               @Nullable ModuleItem element,
                                                               @Nullable VirtualFile file,
                                                               @NotNull DiagramPresentationModel presentationModel) {
    // A new model per diagram; the element and the file may both be null.
    return new ModulesUmlDataModel(project, element, file, presentationModel);
  }

  @Override
  public @NotNull DiagramColorManager getColorManager() {
    return ApplicationManager.getApplication().getService(ModulesUmlColorManager.class);
  }

  @Override
  public @NotNull DiagramExtras<ModuleItem> getExtras() {
    return ApplicationManager.getApplication().getService(ModulesUmlExtras.class);
  }

  /**
   * The nested holder defers creating the three intention actions until getNodeIntentionActions
   * first reads the array, following Java class initialisation; the same array is then returned to
   * every caller.
   */
  private static final class Holder {
    static final DiagramNodeIntentionAction[] myIntentions =
    {new ShowPathsToModuleAction(), new ShowModuleCyclesAction(), new ShowModuleUsagesAction()};

  }
  @Override
  public DiagramNodeIntentionAction<ModuleItem> @NotNull [] getNodeIntentionActions() {
    return Holder.myIntentions;
  }

  @Override
  public @Nullable DiagramPresentationModel createPresentationModel(@NotNull Project project, @NotNull Graph2D graph) {
    // The presentation model is bound to the given graph and project, so one is created per
    // diagram view.
    return new DiagramSelectionModePresentationModelImpl(graph, project, this);
  }
}
