/*
 * Provides the base action that opens a diagram for the elements found in the current action
 * context. update enables and labels the action from the first registered provider that can build
 * a diagram there. actionPerformed builds one DiagramSeed per matching provider and lets the user
 * pick one when there are several. It then logs usage and hands the seed to showUnderProgress,
 * which may wrap the build in a background progress task. show prepares the virtual file, builder
 * and data model in a write action on the UI thread, refreshes the model asynchronously, then
 * calls the showReadyDiagram and afterDiagramIsShown hooks that subclasses override. Subclasses
 * must implement isPopup and may override the lookup, location, provider and showing hooks.
 */
package com.intellij.uml.core.actions;

import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.diagnostic.Checks;
import com.intellij.diagnostic.CoreAttachmentFactory;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramBuilderFactory;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramProvider;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.icons.AllIcons;
import com.intellij.ide.lightEdit.LightEdit;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.LightweightHint;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.uml.UmlGraphBuilder;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.statistics.DiagramUsagesCollector;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.uml.utils.DiagramProgressUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.concurrency.annotations.RequiresWriteLock;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Base for diagram-showing actions; subclasses decide popup mode and may replace the lookup,
 * location and showing hooks, while the provider matching and staged build stay here.
 */
public abstract class ShowDiagramBase extends DumbAwareAction {

  /**
   * When true and no forced provider is given, update shows the action whenever any diagram
   * provider is registered, without inspecting the context.
   */
  private final boolean isAlwaysAvailable;
  /**
   * Instance state set by each actionPerformed call, so the latest invocation wins;
   * showUnderProgress reads it to skip the background progress task for list invocations.
   */
  private boolean myIsCalledFromList = false;

  /**
   * Default: the action is enabled only when some provider can build a diagram from the context.
   */
  public ShowDiagramBase() {
    this(false);
  }

  public ShowDiagramBase(boolean isAlwaysAvailable) {
    this.isAlwaysAvailable = isAlwaysAvailable;
    // Asks the platform for the injected-fragment data context, so element lookups in update and
    // actionPerformed see injected code under the caret.
    setInjectedContext(true);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, so the provider scan in findProviders does not block the
    // UI thread.
    return ActionUpdateThread.BGT;
  }

  /**
   * Reported to FeatureUsageTracker in logStatistics; override to count a subclass separately.
   */
  public @NotNull @NonNls String getFeatureId() {
    return "diagram.show";
  }

  public boolean isCalledFromJList() {
    return myIsCalledFromList;
  }

  /**
   * Affects the action icon and text, the chooser icons, the builder's popup mode, and whether
   * showUnderProgress skips background progress.
   */
  protected abstract boolean isPopup();

  /**
   * Returning false makes showUnderProgress call show directly with a null indicator.
   */
  protected boolean isUnderProgress() {
    return true;
  }

  /**
   * @return Diagram element found in the passed data context, i.e. PsiElement, etc.
   */
  protected @Nullable Object findInDataContext(@NotNull DiagramProvider<?> provider, @NotNull DataContext dataContext) {
    // findAppropriateProvidersForThisAction passes this method as a reference, so an override
    // changes both which providers are offered and which element becomes a seed's original
    // element.
    return provider.getElementManager().findInDataContext(dataContext);
  }

  /**
   * Computed in actionPerformed before any chooser popup appears, then passed unchanged to the
   * show hooks.
   */
  protected @NotNull RelativePoint getLocation(@NotNull DataContext dataContext, @NotNull AnActionEvent e) {
    return JBPopupFactory.getInstance().guessBestPopupLocation(dataContext);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    // Without a project the action is disabled but keeps its visibility.
    if (e.getProject() == null) {
      presentation.setEnabled(false);
      return;
    }
    // LightEdit projects hide the action entirely rather than just disabling it.
    if (LightEdit.owns(e.getProject())) {
      presentation.setEnabledAndVisible(false);
      return;
    }

    /*
      An 'always available' action without a forced provider is shown whenever any diagram provider is registered.
     */
    if (isAlwaysAvailable && getForcedProvider(e) == null) {
      presentation.setEnabledAndVisible(DiagramProvider.DIAGRAM_PROVIDER.hasAnyExtensions());
      return;
    }

    // The filtered stream is lazy, so providers are checked only until the first match; that
    // provider alone supplies the icon and text.
    DiagramProvider<?> provider = findAppropriateProvidersForThisAction(e).findFirst().orElse(null);
    boolean isEnabled = provider != null;
    boolean isPopup = isPopup();

    presentation.setEnabledAndVisible(isEnabled);

    if (isEnabled) {
      presentation.setIcon(provider.getActionIcon(isPopup));
      // The second argument adds the " Popup" suffix only in popup mode, so one provider name
      // yields both the plain and popup labels.
      presentation.setText(DiagramBundle.message("action.text.show.0.1",
                                                 provider.getActionName(isPopup),
                                                 isPopup ? " Popup" : ""));
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    // Collected into a list because it is checked for emptiness and then mapped to seeds; an empty
    // list shows the warning instead.
    List<? extends DiagramProvider<?>> providers = findAppropriateProvidersForThisAction(e).toList();
    if (providers.isEmpty()) {
      showNoDiagramsFoundBalloon(e);
      return;
    }

    final Component component = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
    // Finding an enclosing popup content panel marks this call as coming from a list inside a
    // popup.
    var panel = component != null ? ComponentUtil.getParentOfType(AbstractPopup.MyContentPanel.class, component) : null;
    DataContext dataContext = e.getDataContext();
    RelativePoint popupLocation = getLocation(dataContext, e);
    myIsCalledFromList = panel != null;

    // Each provider gets its own seed from its own element manager's lookup; the unchecked cast
    // lets seeds carry elements of any type.
    List<DiagramSeed> possibleSeeds = ContainerUtil.map(providers, provider -> {
      Pair<Object, Collection<Object>> seedElements = getSeedElements(provider, dataContext);
      @SuppressWarnings("unchecked") var chosenProvider = (DiagramProvider<Object>)provider;
      return new DiagramSeed(project, chosenProvider, seedElements.getFirst(), seedElements.getSecond());
    });
    // The chooser future completes only when the user picks an item, so dismissing the popup ends
    // the action silently. Logging and show then run on the default asynchronous executor, and any
    // failure of the show stage is logged with an attached error report.
    askUserToChooseDiagramType(possibleSeeds, dataContext).thenApplyAsync(seed -> {
      logStatistics(seed);
      return
        showUnderProgress(seed, popupLocation)
          .whenComplete(Futures.logIfFailed(ShowDiagramBase.class, t -> makeErrorReport("Can't show diagram", t, seed)));
    });
  }

  /**
   * Shows the "no diagrams" warning as an editor hint when an editor is in the context, otherwise
   * as a balloon near the guessed popup location.
   */
  private static void showNoDiagramsFoundBalloon(@NotNull AnActionEvent e) {
    var editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) {
      LightweightHint hint = new LightweightHint(HintUtil.createWarningLabel(DiagramBundle.message("popup.content.unable.to.find.diagrams")));
      int flags = 1033;
      HintManagerImpl.getInstanceImpl().showEditorHint(hint, editor, (short)1, flags, 0, false);
    }
    else {
      Balloon balloon = JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(DiagramBundle.message("popup.content.unable.to.find.diagrams"),
                                      AllIcons.General.BalloonWarning,
                                      UIUtil.getToolTipForeground(),
                                      UIUtil.getToolTipBackground(),
                                      null)
        .setBorderColor(JBColor.border())
        .setShowCallout(false)
        .createBalloon();

      RelativePoint relativePoint = JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext());
      final Dimension size = balloon.getPreferredSize();
      final Point point = relativePoint.getPoint();
      // Moves the anchor right by half the balloon's preferred width; a 200-pixel-wide balloon
      // shifts 100 pixels, then it is shown above that point without a callout.
      point.translate(size.width / 2, 0);
      final RelativePoint bestPoint = new RelativePoint(relativePoint.getComponent(), point);
      balloon.show(bestPoint, Balloon.Position.above);
    }

  }

  /**
   * Splits the provider's found elements into an original element and the rest. With elements [A,
   * B, C] and no element from findInDataContext, C is removed and becomes the original, leaving
   * [A, B]. If findInDataContext returns X, the full list stays as additional. If both lookups
   * find nothing, the result is (null, []). The list is a fresh ArrayList, which showUnderProgress
   * later mutates.
   */
  private @NotNull Pair<Object, Collection<Object>> getSeedElements(@NotNull DiagramProvider<?> provider,
                                                                    @NotNull DataContext dataContext) {
    List<Object> elements = new ArrayList<>(provider.getElementManager().findElementsInDataContext(dataContext));
    Object originalElement = Optional.ofNullable(findInDataContext(provider, dataContext))
      .orElseGet(() -> elements.isEmpty()
          ? null
          : elements.remove(elements.size() - 1));
    return Pair.create(originalElement, elements);
  }

  protected @NotNull CompletionStage<DiagramSeed> askUserToChooseDiagramType(@NotNull List<DiagramSeed> seeds,
                                                                             @NotNull DataContext context) {
    // actionPerformed returns early on an empty provider list, so at least one seed always reaches
    // this point.
    Checks.require(!seeds.isEmpty());
    // A single candidate skips the chooser and completes immediately.
    if (seeds.size() == 1) {
      return CompletableFuture.completedFuture(seeds.get(0));
    }
    // Completed only from the item-chosen callback below; no other path completes or cancels it.
    var providerChosen = new CompletableFuture<DiagramSeed>();
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(seeds)
      .setTitle(DiagramBundle.message("select.uml.provider"))
      .setRenderer(SimpleListCellRenderer.create((label, seed, index) -> {
        var provider = seed.getChosenProvider();
        // Each row is labelled with the provider's refined name for that seed's own elements, so
        // the same provider can read differently depending on context.
        label.setText(provider.getRefinedPresentableName(seed.getOriginalElement(),
                                                         seed.getAdditionalElements()));
        label.setIcon(provider.getActionIcon(isPopup()));
      }))
      .setResizable(false)
      .setMovable(false)
      .setItemChosenCallback(seed -> providerChosen.complete(seed))
      .createPopup()
      .showInBestPositionFor(context);
    return providerChosen;
  }


  /**
   * Records which provider and elements were used, then triggers the feature id, which subclasses
   * may override.
   */
  protected void logStatistics(@NotNull DiagramSeed seed) {
    DiagramUsagesCollector.logShowDiagram(seed.getProject(),
                                          seed.getChosenProvider(),
                                          seed.getOriginalElement(),
                                          seed.getAdditionalElements());
    FeatureUsageTracker.getInstance().triggerFeatureUsed(getFeatureId());
  }

  /**
   * Builds an exception carrying one attachment per element, original element first. A PsiElement
   * with a containing file attaches that file; anything else becomes "element<i>.txt" holding its
   * string form. A null original element therefore yields "element0.txt" with the text "null".
   */
  protected @NotNull RuntimeExceptionWithAttachments makeErrorReport(@NotNull String message,
                                                                     @Nullable Throwable cause,
                                                                     @NotNull DiagramSeed seed) {
    final List<Object> elements = new ArrayList<>();
    elements.add(seed.getOriginalElement());
    elements.addAll(seed.getAdditionalElements());

    var attachments = new ArrayList<Attachment>();
    for (int i = 0; i < elements.size(); ++i) {
      Object element = elements.get(i);
      Attachment attachment;

      if (element instanceof PsiElement && ((PsiElement)element).getContainingFile() != null) {
        var file = CoreAttachmentFactory.createAttachment(((PsiElement)element).getContainingFile().getVirtualFile());
        attachment = file;
      }
      else {
        attachment = new Attachment("element" + i + ".txt", Objects.toString(element));
      }
      attachments.add(attachment);
    }

    // Appends a separator and the chosen provider's canonical class name, so reports can be
    // grouped by provider.
    final String msg = message + "\n---------------\nProvider: " + seed.getChosenProvider().getClass().getCanonicalName();
    return new RuntimeExceptionWithAttachments(msg, cause, attachments.toArray(Attachment[]::new));
  }

  protected @NotNull CompletionStage<Void> showUnderProgress(@NotNull DiagramSeed seed,
                                                             @NotNull RelativePoint popupLocation) {
    Object element = seed.getOriginalElement();
    // Falls back to the first additional element when the seed has no original element.
    Object originalElement = element != null ? element : ContainerUtil.getFirstItem(seed.getAdditionalElements());
    // Mutates the seed's own additional-elements list, so that element is not added a second time
    // by fillDataModel.
    seed.getAdditionalElements().remove(originalElement);

    // Popup mode, list invocations and disabled progress all build directly with a null indicator.
    if (!isUnderProgress() || isCalledFromJList() || isPopup()) {
      return show(seed, popupLocation, null);
    }

    var result = new CompletableFuture<Void>();
    // The title is computed in a non-blocking read action that expires with the project's
    // DiagramDisposableService. The progress task starts on the UI thread in a non-modal state,
    // and its indicator is fed to show; the returned future is passed to that task.
    ReadAction.nonBlocking(() -> getRefinedPresentableName(seed, element))
      .expireWith(seed.myProject.getService(DiagramDisposableService.class))
      .finishOnUiThread(ModalityState.nonModal(), presentableName -> {
        String progressTitle = DiagramBundle.message("building.diagram", presentableName);
        Futures.runAsyncProgressInBackground(result, seed.getProject(), progressTitle, true, indicator -> {
          // No step count is known for the build, so the indicator shows indeterminate progress
          // while show updates only its text.
          indicator.setIndeterminate(true);
          return show(seed, popupLocation, indicator);
        });
      }).submit(AppExecutorUtil.getAppExecutorService());
    return result;
  }

  /**
   * Runs inside the read action above, because the provider may read PSI to produce the name.
   */
  private static @NotNull String getRefinedPresentableName(@NotNull DiagramSeed seed, Object element) {
    DiagramProvider<Object> provider = seed.getChosenProvider();
    return provider.getRefinedPresentableName(element, seed.getAdditionalElements());
  }

  /**
   * Legacy hook for subclasses that override {@code show}.
   * If a callback is returned, it is run instead of the default diagram building.
   */
  @SuppressWarnings("DeprecatedIsStillUsed")
  @Deprecated
  protected @Nullable Runnable show(@NotNull Project project,
                                    @NotNull DiagramProvider<Object> chosenProvider,
                                    @Nullable final Object originalElement,
                                    @NotNull final Collection<Object> arrangedElements,
                                    final @NotNull RelativePoint popupLocation) {
    // The default returns null, so the staged build in the newer show is used.
    return null;
  }

  protected @NotNull CompletableFuture<Void> show(@NotNull DiagramSeed seed,
                                                  @NotNull RelativePoint popupLocation,
                                                  @Nullable ProgressIndicator indicator) {
    // A subclass's legacy override takes priority; when it returns a callback, that callback runs
    // on the default asynchronous executor and the staged build below is skipped.
    Runnable oldCallback = show(seed.getProject(),
                                seed.getChosenProvider(),
                                seed.getOriginalElement(),
                                seed.getAdditionalElements(),
                                popupLocation);
    //noinspection deprecation
    if (oldCallback != null) {
      DiagramProgressUtil.checkAndSetText(indicator, DiagramBundle.message("diagram.build.progress.building.data.model"));
      return CompletableFuture.runAsync(oldCallback);
    }

    // Stage one runs as a write action scheduled on the UI thread while the project is alive. The
    // virtual file must exist before the builder that uses it, and the data model gets its
    // additional elements before its scope manager is set up from the original element.
    var initializedHolders =
      CompletableFuture.supplyAsync(() -> {
        DiagramProgressUtil.checkAndSetText(indicator, DiagramBundle.message("diagram.build.progress.preparing.data"));
        UmlVirtualFileSystem.@NotNull UmlVirtualFile file = ShowDiagramBase.this.initializeDiagramVirtualFile(seed);
        DiagramBuilder builder = ShowDiagramBase.this.initializeDiagramBuilder(seed, file);
        DiagramProgressUtil.checkAndSetText(indicator, DiagramBundle.message("diagram.build.progress.starting.data.model.build"));
        @SuppressWarnings("unchecked") var dataModel = (DiagramDataModel<Object>)builder.getDataModel();
        fillDataModel(dataModel, seed.getAdditionalElements());
        dataModel.setupScopeManager(seed.getOriginalElement(), false);
        return Trinity.create(file, builder, dataModel);
      }, command -> AppUIUtil.invokeLaterIfProjectAlive(seed.getProject(),
                                                        () -> ApplicationManager.getApplication().runWriteAction(command)));

    // Later stages run on the default asynchronous executor. The data model refresh completes
    // first, then showReadyDiagram opens the UI, and finally afterDiagramIsShown lays it out, so
    // each hook sees the results of the one before.
    return initializedHolders
      .thenComposeAsync(holders -> {
        UmlVirtualFileSystem.@NotNull UmlVirtualFile file = holders.first;
        DiagramBuilder diagramBuilder = holders.second;
        var dataModel = holders.third;
        DiagramProgressUtil.checkAndSetText(indicator, DiagramBundle.message("diagram.build.progress.building.data.model"));

        return initializeDataModelAsync(dataModel, indicator)
          .thenComposeAsync(__ -> {
                              DiagramProgressUtil.checkAndSetText(indicator, DiagramBundle.message("diagram.build.progress.opening.diagram"));
                              return showReadyDiagram(
                                seed.getOriginalElement(),
                                seed.getAdditionalElements(),
                                diagramBuilder,
                                file,
                                popupLocation);
                            }
          )
          .thenComposeAsync(
            __ -> {
              DiagramProgressUtil.checkAndSetText(indicator, DiagramBundle.message("diagram.build.progress.finishing.diagram.build"));
              try {
                return afterDiagramIsShown(seed.getOriginalElement(), seed.getAdditionalElements(), diagramBuilder, file, popupLocation);
              }
              catch (CancellationException e) {  // Task was cancelled
                return CompletableFuture.completedFuture(null);
              }
            });
      });
  }

  /**
   * VirtualFile initialization routine that should be executed in 'read actions'. Finds the diagram virtual file for the seed
   * and fills its presentable name, project and original element.
   *
   * @return initialized {@link UmlVirtualFileSystem.UmlVirtualFile}.
   */
  @RequiresReadLock
  protected UmlVirtualFileSystem.@NotNull UmlVirtualFile initializeDiagramVirtualFile(@NotNull DiagramSeed seed) {
    var application = ApplicationManager.getApplication();
    // A write action also grants read access, so the call from show's write-action stage passes
    // this check.
    application.assertReadAccessAllowed();

    DiagramProvider<Object> provider = seed.getChosenProvider();
    Object element = seed.getOriginalElement();

    String fileUrl = "uml://" + provider.getID() + "/" + provider.getVfsResolver().getQualifiedName(element);
    VirtualFile targetFile = VirtualFileManager.getInstance().findFileByUrl(fileUrl);
    // Fails when the URL does not resolve to a UML virtual file, before the cast below.
    Checks.check(targetFile instanceof UmlVirtualFileSystem.UmlVirtualFile);

    var umlFile = (UmlVirtualFileSystem.UmlVirtualFile)targetFile;
    String editorTitle = provider.getElementManager().getEditorTitle(element, seed.getAdditionalElements());
    // A null title keeps whatever presentable name the file already has.
    if (editorTitle != null) {
      umlFile.setPresentableName(editorTitle);
    }
    // The project is set only when the file has none, so an existing binding is kept.
    if (umlFile.getProject() == null) {
      umlFile.setProject(seed.getProject());
    }
    // Stores the original element on the file, where code holding only the file can read it.
    umlFile.putUserData(DiagramDataKeys.ORIGINAL_ELEMENT, element);
    return umlFile;
  }

  /**
   * {@link DiagramBuilder} initialization routine that should be executed in 'write action'.
   */
  @RequiresWriteLock
  protected @NotNull DiagramBuilder initializeDiagramBuilder(@NotNull DiagramSeed seed, UmlVirtualFileSystem.@NotNull UmlVirtualFile targetFile) {
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    // The cast requires the factory to return a UmlGraphBuilder; any other builder type throws
    // ClassCastException.
    UmlGraphBuilder builder = (UmlGraphBuilder)DiagramBuilderFactory.getInstance()
      .create(seed.getProject(), seed.getChosenProvider(), seed.getOriginalElement(), targetFile);
    // Popup mode must be set before the presentation model registers its actions.
    builder.setPopupMode(isPopup());
    builder.getPresentationModel().registerActions();
    return builder;
  }

  /**
   * Adds the additional elements to the data model. Should be executed in 'write action'.
   */
  @RequiresWriteLock
  protected void fillDataModel(@NotNull DiagramDataModel<Object> dataModel, @NotNull Collection<Object> additionalElements) {
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    // Elements are added in the collection's iteration order; an empty collection leaves the model
    // untouched.
    for (Object element : additionalElements) {
      dataModel.addElement(element);
    }
  }

  protected @NotNull CompletionStage<Void> initializeDataModelAsync(@NotNull DiagramDataModel<?> dataModel,
                                                                    @Nullable ProgressIndicator indicator) {
    Project project = dataModel.getProject();

    // The direct path passes a null indicator, so an EmptyProgressIndicator stands in. After the
    // refresh, the model is marked initialized on the UI thread once indexing allows it; a
    // disposed project skips the mark.
    return dataModel
      .refreshDataModelAsync(Objects.requireNonNullElseGet(indicator, () -> new EmptyProgressIndicator()))
      .thenAccept(o -> DumbService.getInstance(project).smartInvokeLater(() -> {
        // Mark the model as initialized once the refresh is done and indexes are available.
        if (!project.isDisposed()) {
          dataModel.setModelInitializationFinished();
        }
      }));
  }

  /**
   * Any code that shall be executed in order to show actual {@link com.intellij.diagram.DiagramFileEditor} and UI containers that
   * contain its content. Does nothing by default.
   */
  public @NotNull CompletionStage<Void> showReadyDiagram(@Nullable Object element,
                                                         @NotNull Collection<Object> additionalElements,
                                                         @NotNull DiagramBuilder builder,
                                                         UmlVirtualFileSystem.@NotNull UmlVirtualFile file,
                                                         @NotNull RelativePoint popupLocation) {
    // Default is an already-completed stage, so show goes straight on to afterDiagramIsShown.
    return CompletableFuture.completedFuture(null);
  }

  /**
   * Any code that shall be executed in order to finish full actual {@link com.intellij.diagram.DiagramFileEditor}-based diagram
   * initialization.
   * Note that it is executed asynchronously with {@code runAsync} on the result of layout of {@code builder#getGraphBuilder()}.
   */
  @SuppressWarnings({"unused", "MethodMayBeStatic"})
  public @NotNull CompletionStage<Void> afterDiagramIsShown(@Nullable Object element,
                                                            @NotNull Collection<Object> additionalElements,
                                                            @NotNull DiagramBuilder builder,
                                                            UmlVirtualFileSystem.@NotNull UmlVirtualFile file,
                                                            @NotNull RelativePoint popupLocation) {
    // Runs the graph layout, then, as a write action on the UI thread while the project is alive,
    // fits the content only on the editor's first opening and adjusts the view's scroll bars.
    return GraphLayoutService
      .getInstance()
      .queryLayout(builder.getGraphBuilder())
      .runAsync()
      .thenRunAsync(() -> {
        DiagramFileEditor editor = builder.getEditor();
        if (editor != null && editor.isOpenedForTheFirstTime()) {
          builder.getGraphBuilder().fitContent(false);
        }
        Graph2DView view = builder.getView();
        view.adjustScrollBarVisibility();
        view.adjustScrollBarVisibility();
      }, command -> AppUIUtil.invokeLaterIfProjectAlive(builder.getProject(),
                                                        () -> ApplicationManager.getApplication().runWriteAction(command)));
  }

  /**
   * Null means all registered providers are considered. A non-null provider is the only candidate,
   * and it also disables the isAlwaysAvailable shortcut in update.
   */
  public @Nullable DiagramProvider<?> getForcedProvider(@NotNull AnActionEvent e) {
    return null;
  }

  @NotNull
  private Stream<? extends DiagramProvider<?>> findAppropriateProvidersForThisAction(@NotNull AnActionEvent e) {
    // Passes this instance's lookup, so overrides of findInDataContext also decide provider
    // matching.
    return findProviders(e, getForcedProvider(e), this::findInDataContext);
  }

  @VisibleForTesting
  public static @NotNull Stream<? extends DiagramProvider<?>> findProviders(@NotNull final AnActionEvent e) {
    // Considers every registered provider, using each element manager's own lookup.
    return findProviders(e, null, null);
  }
  
  @VisibleForTesting
  public static @NotNull Stream<? extends DiagramProvider<?>> findProviders(@NotNull final AnActionEvent e,
                                                                            @Nullable DiagramProvider<?> forcedProvider,
                                                                            @Nullable BiFunction<? super DiagramProvider<?>, ? super DataContext, Object> findInDataContext) {
    Project project = e.getProject();
    if (project == null) {
      return Stream.empty();
    }

    // Dumb mode is read once, so every provider in this stream is filtered against the same state.
    boolean isDumb = DumbService.isDumb(project);
    Stream<? extends DiagramProvider<?>> providers =
      forcedProvider != null ? Stream.of(forcedProvider) : DiagramProvider.DIAGRAM_PROVIDER.getExtensionList().stream();

    return providers.filter(provider -> {
      // While indexing is running, only dumb-aware providers remain.
      if (isDumb && !DumbService.isDumbAware(provider)) {
        return false;
      }
      DiagramElementManager<?> manager = provider.getElementManager();
      // The candidate is the single element from the custom or manager lookup, otherwise the first
      // element of findElementsInDataContext; canBeBuiltFrom then decides, and no candidate at all
      // rejects the provider.
      Object originalElement = findInDataContext != null
                               ? findInDataContext.apply(provider, e.getDataContext())
                               : manager.findInDataContext(e.getDataContext());

      return Optional.ofNullable(originalElement)
        .or(() ->
              manager.findElementsInDataContext(e.getDataContext()).stream().findFirst())
        .map(manager::canBeBuiltFrom)
        .orElse(false);
    });
  }

  /**
   * Bundles a project, provider and elements for one possible diagram. The additional-elements
   * collection is stored as given, so changes such as the removal in showUnderProgress are seen by
   * every holder of the seed.
   */
  public static final class DiagramSeed {
    private final @NotNull Project myProject;
    private final @NotNull DiagramProvider<Object> myChosenProvider;
    private final @Nullable Object myElement;
    private final @NotNull Collection<Object> myAdditionalElements;

    public DiagramSeed(@NotNull Project project,
                       @NotNull DiagramProvider<Object> chosenProvider,
                       @Nullable Object element,
                       @NotNull Collection<Object> additionalElements) {
      myProject = project;
      myChosenProvider = chosenProvider;
      myElement = element;
      myAdditionalElements = additionalElements;
    }

    public @NotNull Project getProject() {
      return myProject;
    }

    public @NotNull DiagramProvider<Object> getChosenProvider() {
      return myChosenProvider;
    }

    public @Nullable Object getOriginalElement() {
      return myElement;
    }

    public @NotNull Collection<Object> getAdditionalElements() {
      return myAdditionalElements;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      DiagramSeed seed = (DiagramSeed)o;
      // Equality compares all four fields, with the additional elements compared as collections;
      // hashCode uses the same fields, so both change if that collection is mutated.
      return myProject.equals(seed.myProject)
             && myChosenProvider.equals(seed.myChosenProvider)
             && Objects.equals(myElement, seed.myElement)
             && myAdditionalElements.equals(seed.myAdditionalElements);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myProject, myChosenProvider, myElement, myAdditionalElements);
    }

    @Override
    public String toString() {
      return "DiagramSeed{" +
             "myProject=" + myProject +
             ", myChosenProvider=" + myChosenProvider +
             ", myElement=" + myElement +
             ", myAdditionalElements=" + myAdditionalElements +
             '}';
    }
  }
}
