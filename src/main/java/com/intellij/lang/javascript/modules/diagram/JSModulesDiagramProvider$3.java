package com.intellij.lang.javascript.modules.diagram;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.GotItMessage;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.core.renderers.DefaultUmlRenderer;
import com.intellij.uml.presentation.DiagramPresentationModelImpl;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JSModulesDiagramProvider$3 extends DiagramPresentationModelImpl {
  final JSModulesDiagramProvider myProvider;

  JSModulesDiagramProvider$3(JSModulesDiagramProvider provider,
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
          PropertiesComponent.getInstance().setValue("js.modules.notification.shown", true);
        })
        .setDisposable(getBuilder())
        .show(RelativePoint.getSouthEastOf(viewComponent), Balloon.Position.below);
    });
  }

  @NotNull
  @Override
  protected DefaultUmlRenderer createRenderer() {
    return new JSModulesDiagramProvider$3$1(this, getBuilder(), getModificationTrackerOfViewUpdates());
  }

  @Override
  public @Nullable String getNodeTooltip(@Nullable DiagramNode node) {
    // A null node gives a null tooltip.
    return node != null ? node.getTooltip() : null;
  }

  @Override
  public @Nullable String getEdgeTooltip(DiagramEdge edge) {
    if (edge instanceof JSStructuralUiEdge) {
      return ((JSStructuralUiEdge)edge).getTooltip();
    }
    return super.getEdgeTooltip(edge);
  }
}
