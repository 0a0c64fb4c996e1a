/*
 * Abstract, thread-safe base for a diagram's data model. It holds the project, the provider and
 * the visibility, ordering and scope managers the provider creates, and it counts modifications
 * through a tracker. It keeps note nodes and their edges in two maps guarded by one lock.
 * Subclasses supply the nodes, edges and node names, and several mutating hooks here do nothing by
 * default. The node content manager is built on first request, and a refresh can be run on the EDT
 * from a background thread, or through the static helper that waits for smart mode.
 */
package com.intellij.diagram;

import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.diagram.util.DiagramUpdateService;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.search.scope.packageSet.CustomScopesProviderEx;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.NamedScopeManager;
import com.intellij.psi.search.scope.packageSet.PackageSet;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.ui.UIUtil;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * This class represents data model of given <DataType> entity.
 * Diagrams requires implementation of this class fitting their nodes etc.
 */
@ThreadSafe
public abstract class DiagramDataModel<T> extends UserDataHolderBase implements ModificationTracker, Disposable, DiagramDataView<T> {

  @NotNull private final Project myProject;
  @NotNull private final DiagramProvider<T> myProvider;
  @NotNull private final DiagramVisibilityManager myVisibilityManager;
  @NotNull private final DiagramItemOrderingManager myItemOrderingManager;
  /**
   * Null when the provider supplies no scope manager, in which case setupScopeManager does
   * nothing.
   */
  @Nullable private final DiagramScopeManager<T> myScopeManager;

  /**
   * Not final: it is either passed to the constructor or filled in by getNodeContentManager on its
   * first call.
   */
  @Nullable private DiagramNodeContentManager myNodeContentManager;
  /**
   * Volatile, so a value set on one thread is seen by readers on other threads without locking.
   */
  @Nullable private volatile T myOriginalElement;

  /**
   * Each annotated node maps to exactly one note. This map and myNoteEdges are only read or
   * changed under myNotesLock, so the two maps stay consistent with each other.
   */
  @GuardedBy("myNotesLock") @NotNull private final Map<DiagramNode<?>, DiagramNoteNode> myNotes = new HashMap<>();
  /**
   * Holds one edge per note, linking the note to its node. It is keyed by the note so removeNote
   * can drop the edge directly.
   */
  @GuardedBy("myNotesLock") @NotNull private final Map<DiagramNoteNode, DiagramNoteEdge> myNoteEdges = new HashMap<>();
  @NotNull private final Object myNotesLock = new Object();

  private volatile boolean isShowDependencies = false;
  /**
   * Starts true and is only ever cleared by setModelInitializationFinished, so the model cannot
   * return to the initial state.
   */
  private volatile boolean isInitState = true;

  /**
   * Built by the overridable createModificationTracker during construction; getModificationCount
   * and incModificationCount both delegate to it.
   */
  @NotNull protected final SimpleModificationTracker myModificationTracker;

  public DiagramDataModel(@NotNull Project project,
                          @NotNull DiagramProvider<T> provider) {
    this(project, provider, null);
  }

  public DiagramDataModel(@NotNull Project project,
                          @NotNull DiagramProvider<T> provider,
                          @Nullable DiagramNodeContentManager nodeContentManager) {
    // The visibility, ordering and scope managers come from the provider. The content manager is
    // passed through and may stay null until it is first used.
    this(project, provider, provider.createVisibilityManager(), provider.createItemOrderingManager(), provider.createScopeManager(project), nodeContentManager);

  }

  protected DiagramDataModel(@NotNull Project project,
                             @NotNull DiagramProvider<T> provider,
                             @NotNull DiagramVisibilityManager visibilityManager,
                             @NotNull DiagramItemOrderingManager itemOrderingManager,
                             @Nullable DiagramScopeManager<T> scopeManager,
                             @Nullable DiagramNodeContentManager nodeContentManager) {
    myProject = project;
    myProvider = provider;
    myVisibilityManager = visibilityManager;
    myItemOrderingManager = itemOrderingManager;
    myScopeManager = scopeManager;
    // createModificationTracker is called from the constructor, so a subclass override runs before
    // that subclass's own fields are initialized.
    myModificationTracker = createModificationTracker();
    myNodeContentManager = nodeContentManager;
  }

  /**
   * Gets a manager from getOrCreateContentManager, then turns on each category that
   * DiagramConfiguration reports as enabled by default for this provider. Categories not enabled
   * by default are left as the manager created them. An AbstractDiagramNodeContentManager is also
   * linked back to this model. The method's own type parameter T shadows the class's T.
   */
  @NotNull
  protected <T> DiagramNodeContentManager initNodeContentManager(@NotNull DiagramProvider<T> provider) {
    DiagramNodeContentManager nodeContentManager = getOrCreateContentManager(provider);
    DiagramConfiguration diagramConfiguration = DiagramConfiguration.getInstance();
    for (DiagramCategory category : nodeContentManager.getContentCategories()) {
      if (diagramConfiguration.isEnabledByDefault(provider, category.getName())) {
        nodeContentManager.setCategoryEnabled(category, true);
      }
    }
    if (nodeContentManager instanceof AbstractDiagramNodeContentManager) {
      ((AbstractDiagramNodeContentManager)nodeContentManager).setDataModel(this);
    }
    return nodeContentManager;
  }

  @NotNull
  protected <T> DiagramNodeContentManager getOrCreateContentManager(@NotNull DiagramProvider<T> provider) {
    return provider.createNodeContentManager();
  }

  @Override
  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  @NotNull
  public DiagramVisibilityManager getVisibilityManager() {
    return myVisibilityManager;
  }

  @NotNull
  public DiagramItemOrderingManager getItemOrderingManager() {
    return myItemOrderingManager;
  }

  @Nullable
  public DiagramScopeManager<T> getScopeManager() {
    return myScopeManager;
  }

  @NotNull
  public DiagramNodeContentManager getNodeContentManager() {
    // Built on the first call only when the constructor received no manager; later calls return
    // the stored one.
    if (myNodeContentManager == null) {
      myNodeContentManager = initNodeContentManager(myProvider);
    }
    return myNodeContentManager;
  }

  @Nullable
  public T getOriginalElement() {
    return myOriginalElement;
  }

  public void setOriginalElement(@Nullable T originalElement) {
    myOriginalElement = originalElement;
  }

  public final boolean isModelInitializationFinished() {
    // The inverse of isInitState, so this returns false until setModelInitializationFinished has
    // run.
    return !isInitState;
  }

  public final void setModelInitializationFinished() {
    isInitState = false;
  }

  public final void setShowDependencies(boolean showDependencies) {
    isShowDependencies = showDependencies;
  }

  public final boolean isShowDependencies() {
    return isShowDependencies;
  }

  public boolean isDependencyDiagramSupported() {
    return false;
  }

  public boolean isPsiListener() {
    return false;
  }

  @NotNull
  public DiagramBuilder getBuilder() {
    final DiagramBuilder builder = getUserData(DiagramDataKeys.GRAPH_BUILDER);
    // Reports an assertion failure through the logger when no builder has been stored under
    // GRAPH_BUILDER in this model's user data. Callers need the builder to be put there before
    // this is used.
    Logger.getInstance(DiagramDataModel.class).assertTrue(builder != null, "Forget to set GraphBuilder");
    return builder;
  }

  /**
   * Note because model modification count is used as a modification tracker of {@link DiagramNode} and {@link DiagramEdge}
   * position/UI update is only done when modification count is changed.
   *
   * @see #getNodeName
   * @see #getEdgeName
   * @see #refreshDataModel()
   * @see DiagramEdge#getModificationTracker()
   * @see DiagramNode#getModificationTracker()
   */
  @NotNull
  public abstract ModificationTracker getModificationTracker();

  /**
   * This modification tracker works only when new filter actions
   * cannot change model nodes or their items (properties/methods)
   * which can be displayed in a diagram.
   */
  @NotNull
  protected SimpleModificationTracker createModificationTracker() {
    return new SimpleModificationTracker();
  }

  @Override
  public long getModificationCount() {
    //noinspection deprecation
    return myModificationTracker.getModificationCount();
  }

  /**
   * Bumps the shared count. Nodes, edges and views use it as their tracker, so they update only
   * after it changes.
   */
  protected void incModificationCount() {
    //noinspection deprecation
    myModificationTracker.incModificationCount();
  }

  /** All diagram nodes on the top-level */
  @Override
  @NotNull
  public abstract Collection<? extends DiagramNode<T>> getNodes();

  @NotNull
  public abstract String getNodeName(@NotNull DiagramNode<T> node);

  @NotNull
  public String getEdgeName(@NotNull DiagramEdge<T> e) {
    //noinspection ConstantConditions,DataFlowIssue
    return e.getName();
  }

  @Nullable
  public abstract DiagramNode<T> addElement(@Nullable T element);

  @NotNull
  public List<DiagramNode<T>> addMultiNodeElement(@Nullable T element) {
    final DiagramNode<T> node = addElement(element);
    return node == null ? List.of() : List.of(node);
  }

  public void removeNode(@NotNull DiagramNode<T> node) {
  }

  public boolean hasElement(@Nullable T element) {
    return false;
  }


  @SuppressWarnings("unused")
  public void collapseNode(@NotNull DiagramNode<T> node) {
  }

  @SuppressWarnings("unused")
  public void expandNode(@NotNull DiagramNode<T> node) {
  }

  @SuppressWarnings("unused")
  @Nullable
  public NodeGroupDescriptor getGroup(@NotNull DiagramNode<T> n) {
    return null;
  }

  @SuppressWarnings("unused")
  @Nullable
  public NodeGroupDescriptor getGroup(@NotNull NodeGroupDescriptor n) {
    return null;
  }

  @NotNull
  public final Map<DiagramNode<?>, DiagramNoteNode> getNotes() {
    synchronized (myNotesLock) {
      return new HashMap<>(myNotes);
    }
  }

  @NotNull
  public final Collection<DiagramNoteEdge> getNoteEdges() {
    synchronized (myNotesLock) {
      return new ArrayList<>(myNoteEdges.values());
    }
  }

  @Nullable
  public final DiagramNoteNode addNote(@NotNull DiagramNode<T> node, @Nullable @Nls String note) {
    if (note == null || note.isEmpty()) {
      return null;
    }
    synchronized (myNotesLock) {
      if (myNotes.containsKey(node)) {
        DiagramNoteNode noteNode = myNotes.get(node);
        noteNode.setNoteText(note);
        return null;
      }
      final DiagramNoteNode nodeNode = new DiagramNoteNode(node, note);
      myNotes.put(node, nodeNode);
      myNoteEdges.put(nodeNode, new DiagramNoteEdge(node, nodeNode));
      return nodeNode;
    }
  }

  public final void removeNote(@NotNull DiagramNoteNode note) {
    // Acts only when the note is currently stored. The note is removed from myNotes by
    // note.getIdentifyingElement(), so that value has to match the node key used in addNote for
    // the entry to go. The edge is removed by the note itself.
    synchronized (myNotesLock) {
      if (myNotes.containsValue(note)) {
        myNotes.remove(note.getIdentifyingElement());
        myNoteEdges.remove(note);
      }
    }
  }

  @Override
  @NotNull
  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  @SuppressWarnings("unused")
  @Nullable
  public DiagramEdge<T> createEdge(@NotNull DiagramNode<T> from, @NotNull DiagramNode<T> to) {
    return null;
  }

  @SuppressWarnings("unused")
  public void removeEdge(@NotNull final DiagramEdge<T> edge) {
  }

  @NotNull
  public Collection<? extends NodeGroupDescriptor> getGroupNodes() {
    return Collections.emptySet();
  }

  @NotNull
  public DiagramNode<T> getSourceNode(@NotNull DiagramEdge<T> e) {
    //noinspection ConstantConditions,DataFlowIssue
    return e.getSource();
  }

  @NotNull
  public DiagramNode<T> getTargetNode(@NotNull DiagramEdge<T> e) {
    //noinspection ConstantConditions,DataFlowIssue
    return e.getTarget();
  }

  public void refreshDataModel() {
  }

  /**
   * Must be called from a background thread. Runs {@link #refreshDataModel()} on the EDT and returns
   * a CompletableFuture that completes when the refresh is done.
   */
  @RequiresBackgroundThread
  @NotNull
  public CompletableFuture<Void> refreshDataModelAsync(@NotNull final ProgressIndicator indicator) {
    // Asserts a background caller. The indicator is not used by this default implementation.
    ApplicationManager.getApplication().assertIsNonDispatchThread();

    return Futures.runInEdtAsync(this::refreshDataModel);
  }

  @SuppressWarnings("unused")
  public void rebuild(final T element) {
    // The default clears the whole model and ignores the element; subclasses that rebuild content
    // must override this.
    removeAll();
  }

  public final void removeAll() {
    // Iterates over copies, so the removal calls can change the underlying collections safely.
    // Notes are cleared first, then each node goes to removeNode, which does nothing unless a
    // subclass overrides it.
    for (final DiagramNoteNode note : new ArrayList<>(getNotes().values())) {
      removeNote(note);
    }
    for (final DiagramNode<T> node : new ArrayList<>(getNodes())) {
      removeNode(node);
    }
  }

  /**
   * The method defines whether the data model contains the element, relating to a given PsiFile
   *
   * @param file PsiFile, which can relate to some of the existing diagram nodes
   * @return whether at least one of the nodes in a given data model relates (depends on) given PsiFile
   */
  public boolean hasFile(@Nullable final PsiFile file) {
    if (file == null) return false;
    // Only identifying elements that are valid PsiElements are tested; any other entity never
    // matches.
    return getNodes().stream().map(n -> n.getIdentifyingElement()).anyMatch(
      entity -> entity instanceof PsiElement && ((PsiElement)entity).isValid() && containsRegardlessInjection(getProject(), file, (PsiElement)entity));
  }

  /**
   * Checks direct containment first, then compares files across language injection. When both are
   * injected, their host files must be the same. When only the element is injected, its host's
   * file must be the given file. When only the file is injected, the element's file must be the
   * file's host file. When neither is injected, the result is false.
   */
  private static boolean containsRegardlessInjection(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement element) {
    if (element.getContainingFile() == file) {
      return true;
    }

    final PsiLanguageInjectionHost elementInjectionHost = InjectedLanguageManager.getInstance(project).getInjectionHost(element);
    final PsiLanguageInjectionHost fileInjectionHost = InjectedLanguageManager.getInstance(project).getInjectionHost(file);

    if (elementInjectionHost == null && fileInjectionHost == null) {
      return false;
    }
    if (elementInjectionHost != null && fileInjectionHost != null) {
      return elementInjectionHost.getContainingFile() == fileInjectionHost.getContainingFile();
    }
    return elementInjectionHost == null
           ? element.getContainingFile() == fileInjectionHost.getContainingFile()
           : elementInjectionHost.getContainingFile() == file;
  }

  /**
   * When the element's file is outside the current named scope, or the element has no file, this
   * switches to the all scope so the element can be shown. A notification is then posted later on
   * the EDT if requested. Nothing changes for non-PSI elements, a missing scope manager, no
   * current scope, or a scope without a package set.
   */
  public final void setupScopeManager(@Nullable final Object element, final boolean showNotification) {
    final DiagramScopeManager<T> scopeManager = getScopeManager();
    if (scopeManager != null && element instanceof PsiElement) {
      PsiFile psiFile = ((PsiElement)element).getContainingFile();
      NamedScope scope = scopeManager.getCurrentScope();
      if (scope != null) {
        PackageSet value = scope.getValue();
        if (value != null && (psiFile == null || !value.contains(psiFile, NamedScopeManager.getInstance(getProject())))) {
          scopeManager.setCurrentScope(CustomScopesProviderEx.getAllScope());
          if (showNotification) {
            // Deferred with invokeLater because this method may run off the EDT, and getBuilder
            // must already be set when the runnable executes.
            SwingUtilities.invokeLater(() -> DiagramAction.showNotification(DiagramBundle.message("notification.message.scope.has.been.changed.to.b.all.b"), getBuilder()));
          }
        }
      }
    }
  }

  public static void refreshDataModelInSmartMode(@Nullable DiagramBuilder builder) {
    // Returns without doing anything when there is no builder or it is already disposed.
    if (builder == null || Disposer.isDisposed(builder)) return;
    builder.getDataModel();
    JComponent component = builder.getView().getJComponent();
    // The current cursor is saved so the finally block can restore it after the background work.
    Cursor cursor = component.getCursor();
    component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Waits for smart mode on a pooled thread, so the EDT is not blocked while indexing finishes.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        DumbService.getInstance(builder.getProject()).runReadActionInSmartMode(() -> {
          // Checked again because the builder can be disposed while waiting for indexing to
          // finish.
          if (Disposer.isDisposed(builder)) return;
          DiagramUpdateService.getInstance().requestDataModelRefreshPreservingLayout(builder).runAsync();
        });
      }
      finally {
        // Runs even when the refresh request throws, so the wait cursor is always replaced by the
        // saved one on the EDT.
        UIUtil.invokeLaterIfNeeded(() -> component.setCursor(cursor));
      }
    });
  }

  /** @deprecated kept for backward compatibility */
  @Deprecated
  public interface AsyncDataLoader {
    @Deprecated
    @NotNull
    default Promise<?> refreshDataModelAsync() {
      // The default resolves at once and does no loading work.
      return Promises.resolvedPromise();
    }
  }
}
