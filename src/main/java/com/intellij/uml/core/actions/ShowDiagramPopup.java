/*
 * Shows a diagram in a resizable, movable popup. `showReadyDiagram` runs in a write action: it
 * reloads the builder's data and presentation, builds the popup, ties the builder's disposal to it
 * and stores it on the builder. `afterDiagramIsShown` then waits for an asynchronous layout before
 * it sizes and shows that stored popup, zooms to the nodes, selects the requested element's node
 * and wires actions and data onto the view, so it needs `showReadyDiagram` to have run first.
 * While the popup is open, an update processor rebuilds the diagram around whatever element or
 * module the platform passes in.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNodeEditingManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.PopupAction;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.services.GraphAnimationService;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ActiveIcon;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.ui.popup.PopupPositionManager;
import com.intellij.ui.popup.PopupUpdateProcessor;
import com.intellij.uml.UmlFileEditorImpl;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import com.intellij.uml.utils.DiagramBundle;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowDiagramPopup extends ShowDiagramBase implements PopupAction {
  /**
   * The existing shortcuts of these action ids are bound onto the diagram view, so they work while
   * focus is inside the popup; an id with no registered action is skipped.
   */
  private static final @NonNls String[] ACTIONS = new String[]{"Uml.ShowSubtypes", "Uml.ShowSupers", "Uml.ShowUsed", "EditSource"};
  /**
   * Applied to the popup builder after every default setting, so it can override any of them; null
   * means the defaults are used unchanged.
   */
  private @Nullable Consumer<ComponentPopupBuilder> myPopupCustomizer;

  public ShowDiagramPopup() {
    super();
  }

  public ShowDiagramPopup(boolean isAlwaysAvailable) {
    super(isAlwaysAvailable);
  }

  @Override
  protected boolean isPopup() {
    return true;
  }

  @Override
  public @NotNull @NonNls String getFeatureId() {
    return "diagram.show.popup";
  }

  /**
   * The caption combines the provider's popup action name with the element manager's editor title
   * for the element and additional elements. It is used both when the popup is created and when
   * the update processor switches the diagram to a new element.
   */
  protected @NotNull @Nls String getTitle(@NotNull Project project,
                                          @Nullable Object element,
                                          @NotNull DiagramProvider<Object> provider,
                                          @NotNull DiagramState presentation,
                                          @NotNull Collection<Object> additionalElements) {
    String title = DiagramBundle.message("show.diagram.popup.title",
                                         provider.getActionName(isPopup()),
                                         provider.getElementManager().getEditorTitle(element, additionalElements));
    return title;
  }

  private @NotNull JBPopup createPopup(@Nullable Object element,
                                       @NotNull Collection<Object> elements,
                                       @NotNull DiagramBuilder builder) {
    // The update processor must exist before the popup is built, yet it needs the popup later, so
    // it receives this holder. The holder stays empty until the popup is stored into it below.
    Ref<JBPopup> popupRef = Ref.create();
    Project project = builder.getProject();

    Graph2DView view = builder.getView();
    JComponent focusTarget = view.getJComponent();
    PopupUpdateProcessor updateProcessor = createUpdateProcessor(builder, project, popupRef);
    UmlGraphZoomableViewport viewport = new UmlGraphZoomableViewport(builder);
    //noinspection unchecked
    DiagramProvider<Object> provider = (DiagramProvider<Object>)builder.getProvider();
    String title = getTitle(
      project,
      element,
      provider,
      DiagramState.empty(provider),
      elements);
    // The popup stays open when another window opens or the IDE window loses focus. It requests
    // focus only when the action was not called from a list.
    ComponentPopupBuilder popupBuilder = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(viewport, focusTarget)
      .setResizable(true)
      .setFocusable(true)
      .setMovable(true)
      .setMayBeParent(true)
      .addListener(updateProcessor)
      .addUserData(updateProcessor)
      .setTitle(title)
      .setTitleIcon(new ActiveIcon(AllIcons.FileTypes.Diagram, AllIcons.FileTypes.Diagram))
      .setCancelOnOtherWindowOpen(false)
      .setCancelOnWindowDeactivation(false)
      .setRequestFocus(!isCalledFromJList())
      .setCancelCallback(() -> {
        // Cancelling drops the last active node editor; returning true lets the cancellation go
        // ahead.
        DiagramNodeEditingManager.getInstance().dropLastActiveNodeEditor();
        return true;
      });
    if (myPopupCustomizer != null) myPopupCustomizer.accept(popupBuilder);
    JBPopup popup = popupBuilder.createPopup();

    popupRef.set(popup);
    return popup;
  }

  @Override
  public @NotNull CompletionStage<Void> showReadyDiagram(@Nullable Object element,
                                                         @NotNull Collection<Object> additionalElements,
                                                         @NotNull DiagramBuilder builder,
                                                         @NotNull UmlVirtualFileSystem.UmlVirtualFile file,
                                                         @NotNull RelativePoint popupLocation) {
    return Futures.runWriteActionAsync(() -> {
      // Data is reloaded before the popup is built, so the title and view reflect the current
      // model.
      builder.queryUpdate().withDataReload().withPresentationUpdate().run();
      final JBPopup popup = createPopup(element, additionalElements, builder);
      // Registering the builder as a child of the popup disposes the builder when the popup is
      // disposed.
      Disposer.register(popup, builder);
      // Stored so `afterDiagramIsShown` can fetch it; `requireNonNull` there fails if this step
      // never ran.
      builder.setPopup(popup);
    });
  }

  @Override
  public @NotNull CompletionStage<Void> afterDiagramIsShown(@Nullable Object element,
                                                            @NotNull Collection<Object> additionalElements,
                                                            @NotNull DiagramBuilder builder,
                                                            @NotNull UmlVirtualFileSystem.UmlVirtualFile file,
                                                            @NotNull RelativePoint popupLocation) {
    // Layout is computed asynchronously, and the continuation runs inside a write action once
    // layout completes.
    return GraphLayoutService.getInstance().queryLayout(builder.getGraphBuilder()).runAsync().thenRunAsync(
      () -> {
        JBPopup popup = Objects.requireNonNull(builder.getPopup());
        // The popup is sized to the laid-out graph before it is shown, so it opens at its final
        // size.
        GraphCanvasLocationService.getInstance().setBestPopupSizeForGraph(popup, builder.getGraphBuilder());
        popup.show(popupLocation);
        // When called from a list, the popup is moved after showing to the position chosen by the
        // position manager.
        if (isCalledFromJList()) {
          PopupPositionManager.positionPopupInBestPosition(popup, null, null);
        }
        customFitContent(builder.getGraphBuilder());
        //select initial node
        builder.getDataModel()
          .getNodes()
          .stream()
          .filter((di) -> di.getIdentifyingElement().equals(element))
          .findFirst()
          .ifPresent((e) -> {
            // Only the first node whose identifying element equals the requested element is
            // selected; if none matches, no node is selected.
            DiagramSelectionService.getInstance().setSelected(builder, e, true);
          });

        final Graph2DView view = builder.getView();
        registerUmlActionsOnComponent(view.getJComponent());
        // Data requests on the view are answered by `UmlFileEditorImpl.getData` with this builder,
        // as they would be in the diagram editor.
        GraphDataKeys.addDataProvider(view, (dataId) -> UmlFileEditorImpl.getData(dataId, builder));
      }, Futures.inWriteAction()
    );
  }

  private @NotNull PopupUpdateProcessor createUpdateProcessor(@NotNull DiagramBuilder builder,
                                                              @NotNull Project project,
                                                              @NotNull Ref<JBPopup> popupRef) {
    return new PopupUpdateProcessor(project) {
      @Override
      public void updatePopup(@Nullable Object o) {
        // The pushed object counts only as a PSI element or a module; any other type leaves both
        // null, so the context returns null for every key.
        PsiElement element = o instanceof PsiElement ? (PsiElement)o : null;
        Module module = o instanceof Module ? (Module)o : null;

        DataContext context = dataId -> {
          if (CommonDataKeys.PSI_ELEMENT.is(dataId)) return element;
          if (PlatformCoreDataKeys.MODULE.is(dataId) || LangDataKeys.MODULE_CONTEXT.is(dataId)) return module;
          return null;
        };
        // The element manager decides whether the context names something diagrammable; a null
        // result leaves the popup as it is.
        Object newObj = builder.getProvider().getElementManager().findInDataContext(context);

        JBPopup popup = popupRef.get();

        if (newObj != null) {
          ((DiagramDataModel<Object>)builder.getDataModel()).rebuild(newObj);
          builder.queryUpdate().withDataReload().withPresentationUpdate().withRelayout().run();
          builder.relayout();
          builder.getGraphBuilder().fitContent(false);
          // The caption is updated only for `AbstractPopup` instances, using the new object and no
          // additional elements.
          if (popup instanceof AbstractPopup) {
            //noinspection unchecked
            DiagramProvider<Object> provider = (DiagramProvider<Object>)builder.getProvider();
            popup.setCaption(
              getTitle(
                project,
                newObj,
                provider,
                DiagramState.empty(provider),
                Collections.emptyList()
              ));
          }

          // The focus owner is read before resizing. The popup is repositioned only when focus is
          // on a Swing component.
          Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

          GraphCanvasLocationService.getInstance().setBestPopupSizeForGraph(popup, builder.getGraphBuilder());
          if (focusOwner instanceof JComponent) {
            PopupPositionManager.positionPopupInBestPosition(popup, null, null);
          }
        }
      }
    };
  }

  /**
   * Has an effect only on popups created after this call, because the customizer is read inside
   * `createPopup`.
   */
  public void setPopupCustomizer(@Nullable Consumer<ComponentPopupBuilder> popupCustomizer) {
    myPopupCustomizer = popupCustomizer;
  }

  /**
   * Each found action keeps its own shortcut set but is also bound on the given component.
   */
  protected void registerUmlActionsOnComponent(@Nullable JComponent component) {
    ActionManager manager = ActionManager.getInstance();
    for (String actionId : ACTIONS) {
      AnAction action = manager.getAction(actionId);
      if (action != null) action.registerCustomShortcutSet(action.getShortcutSet(), component);
    }
  }

  /**
   * Takes the bounding box of every node in the graph and zooms the view to that area.
   */
  private static void customFitContent(@NotNull GraphBuilder<?, ?> builder) {
    final Graph2D graph = builder.getGraph();
    final GraphCanvasLocationService canvasLocationService = GraphCanvasLocationService.getInstance();
    final Rectangle r = canvasLocationService.getBoundingBoxOfNodes(graph);
    GraphAnimationService.getInstance().zoomToArea(builder.getView(), r.getMinY(), r.getMinX(), r.getMaxY(), r.getMaxX(), false);
  }

  /**
   * Same popup behaviour, constructed with `isAlwaysAvailable` set to true.
   */
  public static final class Default extends ShowDiagramPopup {
    public Default() {
      super(true);
    }
  }
}
