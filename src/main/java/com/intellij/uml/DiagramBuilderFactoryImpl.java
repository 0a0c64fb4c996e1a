/*
 * Assembles a diagram builder in a fixed order: first a fresh graph, then the presentation model
 * over it, then the data model, which receives the presentation model, and last the builder over
 * all three. When a file is given, file and builder are linked both ways before initialize fills
 * the graph, so the editor provider can accept that file.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramBuilderFactory;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.presentation.DiagramPresentationModelImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates {@link UmlGraphBuilder}s: a new graph from the graph engine, the provider's presentation model (or the
 * default one) and the provider's data model for the element.
 */
public class DiagramBuilderFactoryImpl extends DiagramBuilderFactory {
  @Override
  public @NotNull DiagramBuilder create(@NotNull Project project,
                                        @NotNull DiagramProvider<?> provider,
                                        @Nullable Object element,
                                        @Nullable VirtualFile file) {
    Graph2D graph = GraphManager.getGraphManager().createGraph2D();
    DiagramPresentationModel presentationModel = provider.createPresentationModel(project, graph);
    // A provider may return no presentation model, and then the default one is built over the same
    // graph.
    if (presentationModel == null) {
      presentationModel = new DiagramPresentationModelImpl(graph, project, provider);
    }
    //noinspection unchecked
    DiagramDataModel<?> dataModel = ((DiagramProvider<Object>)provider).createDataModel(project, element, file, presentationModel);
    UmlGraphBuilder builder = new UmlGraphBuilder(project, provider, graph, presentationModel, dataModel);
    // Only the default presentation model gets the builder handed back; a provider's own model
    // does not.
    if (presentationModel instanceof DiagramPresentationModelImpl) {
      ((DiagramPresentationModelImpl)presentationModel).setBuilder(builder);
    }
    if (file != null) {
      // The editor provider finds the builder of a diagram file here.
      file.putUserData(DiagramDataKeys.GRAPH_BUILDER, builder);
      // The builder keeps its file as well, so code holding only the builder can reach the diagram
      // file.
      builder.putUserData(DiagramDataKeys.EDITOR_FILE, file);
    }
    builder.initialize();
    return builder;
  }
}
