/*
 * Shows a class diagram of the changes committed in one VCS file revision, in a non-modal dialog.
 * update enables the action only when exactly one revision of a file is selected and that file's
 * VCS has a committed-changes provider. show refuses revisions with more than MAX_CHANGES changes,
 * then hands over to the superclass. showReadyDiagram lays out the built diagram and opens the
 * dialog inside an asynchronous write action. ShowChangesAction reuses this flow and the limit for
 * local change lists.
 */
package com.intellij.uml.diff;

import com.intellij.CommonBundle;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.graph.services.GraphCanvasLocationService;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.PaintingParent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import com.intellij.uml.core.actions.ShowDiagramPopup;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StartupUiUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShowDiffOnUmlAction extends ShowDiagramPopup {
  /**
   * Static cache from VCS name to whether it has a committed-changes provider, shared by every
   * instance. Each name is probed once and never re-checked in this code.
   */
  private static final Map<String, Boolean> SUPPORTED = new HashMap<>();
  /**
   * Largest number of changes drawn in one diagram; this class and ShowChangesAction both enforce
   * it.
   */
  public static final int MAX_CHANGES = 50;

  @Override
  public DiagramProvider<?> getForcedProvider(@NotNull AnActionEvent e) {
    return DiffUmlProvider.INSTANCE;
  }

  @Override
  public @NotNull @NonNls String getFeatureId() {
    return "diagrams.show.diff";
  }

  @Override
  protected @NotNull String getTitle(@NotNull Project project,
                                     @Nullable Object element,
                                     @NotNull DiagramProvider<Object> provider,
                                     @NotNull DiagramState presentation,
                                     @NotNull Collection<Object> additionalElements) {
    // Assumes the element is a UmlDiffElement; a null element throws NullPointerException, which
    // is why ShowChangesAction, whose seed has no element, overrides this method.
    VcsRevisionNumber revision = ((UmlDiffElement)Objects.requireNonNull(element)).getRevision().getRevisionNumber();
    return DiagramBundle.message("changes.for.revision.0", revision.asString());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    VcsFileRevision[] revisions = e.getData(VcsDataKeys.VCS_FILE_REVISIONS);
    VirtualFile virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // The VCS is resolved for the file's parent directory; a file without a parent leaves the
    // action disabled.
    VirtualFile dir = virtualFile == null? null : virtualFile.getParent();
    Project project = e.getProject();
    if (project != null && dir !=null && revisions != null && revisions.length == 1 && revisions[0] != null && !DumbService.isDumb(project)) {
      AbstractVcs vcs = ProjectLevelVcsManager.getInstance(project).getVcsFor(dir);
      if (vcs != null) {
        String key = vcs.getName();
        if (!SUPPORTED.containsKey(key)) {
          // An exception from the provider query is cached as unsupported, so a failing VCS is not
          // probed again.
          try {
            SUPPORTED.put(key, vcs.getCommittedChangesProvider() != null);
          }
          catch (Exception e1) {
            SUPPORTED.put(key, false);
          }
        }
        e.getPresentation().setEnabled(SUPPORTED.get(key));
        return;
      }
    }

    e.getPresentation().setEnabled(false);
  }

  @Override
  protected @Nullable Runnable show(@NotNull Project project,
                                    @NotNull DiagramProvider<Object> provider,
                                    @Nullable Object element,
                                    @NotNull Collection<Object> additionalElements,
                                    @NotNull RelativePoint popupLocation) {
    // Other elements skip the size check. For a diff element the revision's change list is loaded
    // from the VCS, and if it cannot be loaded the diagram is shown unchecked.
    if (element instanceof UmlDiffElement diffElement) {
      CommittedChangeList committedChangeList =
        diffElement.getVcs().loadRevisions(diffElement.getInitialVirtualFile(), diffElement.getRevision().getRevisionNumber());
      if (committedChangeList != null) {
        Collection<Change> changes = committedChangeList.getChanges();
        if (changes == null || changes.size() > MAX_CHANGES) {
          // A missing or oversized change collection returns a Runnable that opens an error dialog
          // in place of the diagram; for example 60 changes exceeds the limit of 50.
          return () -> Messages.showErrorDialog(DiagramBundle.message("dialog.message.can.t.show.more.than.0.changes.at.one.diagram", MAX_CHANGES),
                                                CommonBundle.getErrorTitle());
        }
      }
    }
    return super.show(project, provider, element, additionalElements, popupLocation);
  }

  @Override
  public @NotNull CompletionStage<Void> showReadyDiagram(@Nullable Object element,
                                                        @NotNull Collection<Object> additionalElements,
                                                        @NotNull DiagramBuilder builder,
                                                        @NotNull UmlVirtualFileSystem.UmlVirtualFile file,
                                                        @NotNull RelativePoint popupLocation) {

    // All layout and dialog creation runs in one asynchronous write action; the returned future
    // completes when it finishes.
    CompletableFuture future = Futures.runWriteActionAsync(() -> {
      UmlGraphZoomableViewport viewport = new UmlGraphZoomableViewport(builder);
      // Calls the overridable getTitle, so a subclass's change-list title is used here.
      String title = getTitle(builder.getProject(), element, (DiagramProvider)builder.getProvider(), builder.getPresentation(), additionalElements);

      updateAfterCategoryChange(builder);

      // Fitting and then resetting zoom to 1 makes calcGraphSize measure the graph at natural
      // scale; that size later sizes the dialog.
      builder.getGraphBuilder().fitContent(true);
      builder.getGraphBuilder().setZoom(1);
      Dimension size = GraphCanvasLocationService.getInstance().calcGraphSize(builder.getGraphBuilder());

      DialogWrapper dialog = new DialogWrapper(builder.getProject()) {
        {
          init();
          setTitle(title);
          setModal(false);
          // Ties the builder's lifetime to the dialog, so closing the dialog disposes the diagram.
          Disposer.register(getDisposable(), builder);
        }

        @Override
        protected JComponent createCenterPanel() {
          return new PaintingParent.Wrapper(viewport) {
            @Override
            public void paint(Graphics g) {
              if (StartupUiUtil.isUnderDarcula()) {
                //nothing to do
              }
              super.paint(g);
            } };
        }

        @Override
        protected Border createContentPaneBorder() {
          return JBUI.Borders.empty();
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
          return builder.getView().getCanvasComponent();
        }

        @Override
        protected JComponent createSouthPanel() {
          // A null south panel leaves the dialog without the usual button row.
          return null;
        }

        @Override
        protected void dispose() {
          // The builder may already be disposed through the registration in the initializer, so it
          // is disposed here only if still alive.
          if (!Disposer.isDisposed(builder)) {
            Disposer.dispose(builder);
          }
          close(DialogWrapper.CANCEL_EXIT_CODE);
          super.dispose();
        }
      };
      // The listener's parent disposable is the builder, so it is removed with the diagram. If a
      // removed changes provider is used by this diagram's data model, the dialog is cancelled;
      // the model is assumed to be a DiffUmlDataModel.
      DiagramChangesProvider.EP.addExtensionPointListener(new ExtensionPointListener<DiagramChangesProvider>() {
        @Override
        public void extensionRemoved(@NotNull DiagramChangesProvider extension, @NotNull PluginDescriptor pluginDescriptor) {
          DiffUmlDataModel dataModel = (DiffUmlDataModel)builder.getDataModel();
          if (dataModel.containsChangeProvider(extension)) {
            dialog.doCancelAction();
          }
        }
      }, builder);
      dialog.show();
      // Resized after showing, with padding around the measured graph: a 600 by 400 graph gives a
      // 620 by 440 dialog.
      dialog.setSize(size.width + 20, size.height + 40);
      dialog.validate();
      builder.getGraphBuilder().setZoom(1.0);
    });

    return future;
  }

  /**
   * Rebuilds the graph from the model, runs the layout immediately, fits content only when the
   * diagram settings ask for it, then repaints the view.
   */
  private static void updateAfterCategoryChange(DiagramBuilder builder) {
    builder.updateGraph();

    GraphLayoutService.getInstance().queryLayout(builder.getGraphBuilder()).run();
    if (DiagramConfiguration.getInstance().doFitContentAfterLayout()) {
      builder.getGraphBuilder().fitContent(true);
    }

    builder.getGraphBuilder().updateView();
  }
}
