/*
 * Computes per-element data for stub-based JavaScript PSI elements (functions, parameters,
 * variables, destructuring parameters, properties, definition expressions) and persists it in a
 * virtual-file gist keyed by stub id. getData tries three sources in order: a per-element cached
 * value, then the gist (or the green stub itself when gists are disabled), and finally a direct
 * computation from the PSI, which also schedules a background gist build for the file. Background
 * builds run on a bounded pool inside read actions that yield to write actions, and a shared
 * concurrent set keeps each file queued at most once. The gist holds one StubValueMap per stubbed
 * root, in the order given by StubTreeBuilder.getStubbedRoots. Each value is stored as a provider
 * index byte followed by that provider's payload.
 */
package com.intellij.lang.javascript.index.gist;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSDestructuringParameterImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedData;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSGistDataOwnerStub;
import com.intellij.lang.javascript.psi.util.SoftlyCachedValue;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Getter;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiCompiledFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.stubs.ObjectStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.stubs.StubTreeBuilder;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.SystemProperties;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.GistModificationTracker;
import com.intellij.util.gist.VirtualFileGist;
import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * A project service that implements Disposable so that closing the project clears the pending set
 * and cancels running builds through the disposables registered in scheduleGistCalculation.
 */
@Service(Service.Level.PROJECT)
public final class JSStubElementGist implements Disposable {

  /**
   * Pairs computed data with the index of the provider that produced it. The externalizer uses
   * that index to pick the provider that writes and reads the payload.
   */
  public static final class JSStubElementGistValue {
    /**
     * Position in PROVIDERS. Values are only built after a provider matched, so the index is never
     * -1 here.
     */
    private final byte myProviderIndex;
    @NotNull
    private final Object myData;

    public JSStubElementGistValue(byte index, @NotNull Object data) {
      myProviderIndex = index;
      myData = data;
    }

    public @NotNull Object getData() {
      return myData;
    }
  }

  /**
   * Per-element cached value computed from the PSI, with the element itself as its dependency.
   */
  private final static Key<CachedValue<Object>> DATA_ON_PSI_KEY = Key.create("js.stub.element.gist.key");
  /**
   * Per-file soft cache of the gist map for this root, invalidated through the tracker built in
   * getUpToDateOrNullGistData.
   */
  private final static Key<SoftlyCachedValue<SoftlyCachedValue.FinalRef<StubValueMap<JSStubElementGistValue>>>> DATA_FROM_GIST_KEY =
    Key.create("js.file.data.from.gist.key");
  private static final Logger LOG = Logger.getInstance(JSStubElementGist.class);

  /**
   * Files with a build queued or running. add returns false for a file already present, so a file
   * is queued again only after it has been removed.
   */
  private final Set<VirtualFile> myScheduledGistCalculations;

  /**
   * Thread cap for gist builds, read from a system property, with a default of 4.
   */
  private static final int MAX_THREADS = SystemProperties.getIntProperty("idea.gist.calculation.max.threads", 4);
  private static final ExecutorService EXECUTOR_SERVICE = AppExecutorUtil.createBoundedApplicationPoolExecutor("Stub Element Gist Calculation", MAX_THREADS);

  /**
   * The order is part of the stored format, because the index is written to disk, and it decides
   * matching, because findProvider takes the first class the element is an instance of. Reordering
   * the list changes what persisted bytes mean, and the list size must fit in a byte.
   */
  @SuppressWarnings("unchecked")
  @NotNull
  private static final List<Pair<Class<? extends StubBasedPsiElementBase>, JSStubElementGistProvider>> PROVIDERS = List.of(
    Pair.create(JSFunctionBaseImpl.class, new JSFunctionDataGistProvider()),
    Pair.create(JSParameterImpl.class, new JSParameterGistProvider()),
    Pair.create(JSVariableBaseImpl.class, new JSVariableBaseGistProvider()),
    Pair.create(JSDestructuringParameterImpl.class, new JSDestructuringParameterGistProvider()),
    Pair.create(JSPropertyImpl.class, new JSPropertyGistProvider()),
    Pair.create(JSDefinitionExpressionImpl.class, new JSDefinitionExpressionGistProvider())
  );

  @NotNull
  public static final DataExternalizer<JSStubElementGistValue> GIST_VALUE_EXTERNALIZER = createExternalizer();

  /**
   * Stored data is versioned by JSFileElementType.getVersion(), so bumping that version discards
   * old values. Values are computed by calculate, one map per stubbed root.
   */
  @NotNull
  private static final VirtualFileGist<List<StubValueMap<JSStubElementGistValue>>> GIST =
    GistManager.getInstance().newVirtualFileGist("js.stub.element.gist",
                                                 JSFileElementType.getVersion(),
                                                 new NonCancellableExternalizer<>(
                                                   new ListExternalizer<>(StubValueMap.createExternalizer(GIST_VALUE_EXTERNALIZER))),
                                                 JSStubElementGist::calculate);

  @NotNull
  private final Project myProject;

  public JSStubElementGist(@NotNull Project project) {
    myScheduledGistCalculations = ConcurrentCollectionFactory.createConcurrentSet();
    myProject = project;
  }

  @NotNull
  public static JSStubElementGist getInstance(@NotNull Project project) {
    return project.getService(JSStubElementGist.class);
  }

  /**
   * The typed overloads only cast the generic result, so each cast depends on the provider matched
   * for that class.
   */
  @NotNull
  public JSFunctionCachedData getData(@NotNull JSFunctionBaseImpl<?> psi) {
    return (JSFunctionCachedData)getData((StubBasedPsiElementBase<?>)psi);
  }

  @NotNull
  public JSParameterData getData(@NotNull JSParameterImpl psi) {
    return (JSParameterData)getData((StubBasedPsiElementBase<?>)psi);
  }

  @NotNull
  public JSVariableBaseData getData(@NotNull JSVariableBaseImpl<?, ?> psi) {
    return (JSVariableBaseData)getData((StubBasedPsiElementBase<?>)psi);
  }

  @NotNull
  public JSDestructuringParameterData getData(@NotNull JSDestructuringParameterImpl psi) {
    return (JSDestructuringParameterData)getData((StubBasedPsiElementBase<?>)psi);
  }

  @NotNull
  public JSPropertyData getData(@NotNull JSPropertyImpl psi) {
    return (JSPropertyData)getData((StubBasedPsiElementBase<?>)psi);
  }

  @NotNull
  public JSDefinitionExpressionData getData(@NotNull JSDefinitionExpressionImpl psi) {
    return (JSDefinitionExpressionData)getData((StubBasedPsiElementBase<?>)psi);
  }

  /**
   * Returns a fresh per-element cached value if one exists, otherwise gist data, otherwise data
   * computed from the PSI.
   */
  @NotNull
  public Object getData(@NotNull StubBasedPsiElementBase<?> psi) {
    CachedValue<Object> cachedPsiData = psi.getUserData(DATA_ON_PSI_KEY);
    // getUpToDateOrNull yields null when the cached value is stale, which sends the call on to the
    // other sources.
    Getter<Object> calculatedDataGetter = cachedPsiData != null ? cachedPsiData.getUpToDateOrNull() : null;
    if (calculatedDataGetter != null) {
      return calculatedDataGetter.get();
    }

    // With gists disabled, the data is read from the stub, which is cast to JSGistDataOwnerStub.
    if (useStubElementGists()) {
      JSStubElementGistValue dataFromGist = getUpToDateOrNullFromGist(psi);
      if (dataFromGist != null) {
        return dataFromGist.myData;
      }
    }
    else {
      StubElement stub = psi.getGreenStub();
      if (stub != null) {
        return ((JSGistDataOwnerStub)stub).getGistData();
      }
    }

    // Fallback path: the caller pays the full PSI computation now, and the scheduled build lets
    // later calls hit the gist instead.
    PsiFile file = psi.getContainingFile();
    if (shouldCalculateGist(file)) {
      VirtualFile virtualFile = getVirtualFile(file);
      scheduleGistCalculation(virtualFile);
    }
    return getDataFromPsi(psi);
  }

  @NotNull
  private static VirtualFile getVirtualFile(@NotNull PsiFile file) {
    return file.getViewProvider().getVirtualFile();
  }

  public static boolean useStubElementGists() {
    return Registry.is("js.use.stub.element.gists", true);
  }

  /**
   * Gists are built only when the feature is on, the file is a non-compiled PsiFileImpl with a
   * stub element type, the file is backed by a NewVirtualFile, and the PSI and document are in
   * sync.
   */
  private static boolean shouldCalculateGist(@NotNull PsiFile file) {
    if (!useStubElementGists()) return false;
    if (!(file instanceof PsiFileImpl) ||
        ((PsiFileImpl)file).getElementTypeForStubBuilder() == null) {
      return false;
    }
    if (file instanceof PsiCompiledFile) {
      return false;
    }
    VirtualFile virtualFile = getVirtualFile(file);
    if (!(virtualFile instanceof NewVirtualFile)) {
      return false;
    }
    return arePsiAndDocumentSynchronized(virtualFile, file.getProject());
  }

  /**
   * True when no document is cached, or when the cached document is both committed and saved. With
   * pending edits, the PSI may not match what the gist was built from, so gist data is neither
   * read nor built.
   */
  private static boolean arePsiAndDocumentSynchronized(@NotNull VirtualFile file, @NotNull Project project) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    return document == null || !PsiDocumentManager.getInstance(project).isUncommited(document)
           && !FileDocumentManager.getInstance().isDocumentUnsaved(document);
  }

  /**
   * Allows AST loading for the containing file, then caches the provider's result on the element.
   * The element is expected to be an instance of one of the PROVIDERS classes.
   */
  @NotNull
  public static Object getDataFromPsi(@NotNull StubBasedPsiElementBase<?> psi) {
    Object o = AstLoadingFilter.forceAllowTreeLoading(psi.getContainingFile(),
                                                      () -> CachedValuesManager.getCachedValue(psi, DATA_ON_PSI_KEY, () -> new CachedValueProvider.Result<>(findProvider(psi).second.calculate(psi), psi)));
    return o;
  }

  /**
   * Maps the element to its stub id through the green stub, then looks that id up in the file's
   * gist map. Returns null if there is no stub, the stub is not an ObjectStubBase, the file is not
   * a PsiFileImpl, the gist is not up to date, or the id has no entry.
   */
  @Nullable
  private static JSStubElementGistValue getUpToDateOrNullFromGist(@NotNull StubBasedPsiElementBase<?> psi) {
    StubElement<?> stub = psi.getGreenStub();
    if (stub == null) return null;

    if (!(stub instanceof ObjectStubBase)) {
      LOG.error("Unsupported class " + stub.getClass());
      return null;
    }
    int id = ((ObjectStubBase<?>)stub).getStubId();
    PsiFile file = psi.getContainingFile();
    if (!(file instanceof PsiFileImpl)) return null;
    StubValueMap<JSStubElementGistValue> data = getUpToDateOrNullGistData((PsiFileImpl)file);
    if (data == null) return null;
    return data.get(id);
  }

  @Nullable
  private static StubValueMap<JSStubElementGistValue> getUpToDateOrNullGistData(@NotNull PsiFileImpl psiFile) {
    // Drops the cached map when edits are pending, so the stale value is not reused once the
    // document is committed and saved.
    if (!arePsiAndDocumentSynchronized(getVirtualFile(psiFile), psiFile.getProject())) {
      psiFile.putUserData(DATA_FROM_GIST_KEY, null);
      return null;
    }
    // When the gist is not up to date, a null ref is cached with an EVER_CHANGED tracker, so the
    // next call computes again instead of keeping the miss.
    SoftlyCachedValue.FinalRef<StubValueMap<JSStubElementGistValue>> ref = SoftlyCachedValue.getOrComputeOnce(psiFile, DATA_FROM_GIST_KEY, () -> {
      VirtualFile virtualFile = getVirtualFile(psiFile);
      Supplier<List<StubValueMap<JSStubElementGistValue>>> upToDateOrNullFromGist = GIST.getUpToDateOrNull(null, virtualFile);
      if (upToDateOrNullFromGist == null) {
        return new SoftlyCachedValue<>(SoftlyCachedValue.FinalRef.nullRef(), ModificationTracker.EVER_CHANGED);
      }

      List<StubValueMap<JSStubElementGistValue>> allRootsData = upToDateOrNullFromGist.get();
      StubValueMap<JSStubElementGistValue> data = getStubValueMapForRoot(psiFile, allRootsData);
      GistModificationTracker gistModificationTracker = new GistModificationTracker(virtualFile);
      // The tracker sums the gist modification count and the PSI file stamp, so the value goes
      // stale when either one changes.
      return new SoftlyCachedValue<>(new SoftlyCachedValue.FinalRef<>(data),
                                     () -> gistModificationTracker.getModificationCount() + psiFile.getModificationStamp());
    });
    return ref != null ? ref.getValue() : null;
  }

  /**
   * Picks this root's map by its position among the stubbed roots. This relies on calculate
   * storing maps in the same root order. For example, if psiFile is the second root, index 1
   * selects allRootsData.get(1).
   */
  @Nullable
  private static StubValueMap<JSStubElementGistValue> getStubValueMapForRoot(@NotNull PsiFileImpl psiFile,
                                                                             @NotNull List<StubValueMap<JSStubElementGistValue>> allRootsData) {
    FileViewProvider viewProvider = psiFile.getViewProvider();
    List<Pair<IStubFileElementType, PsiFile>> roots = StubTreeBuilder.getStubbedRoots(viewProvider);
    int i = ContainerUtil.indexOf(roots, root -> root.second.equals(psiFile));
    if (i == -1) {
      LOG.error(psiFile.getClass().getSimpleName() + " is not found amongst roots of " + psiFile.getName());
      return null;
    }
    return allRootsData.get(i);
  }

  /**
   * Queues a build only when add reports the file as new. The file is removed from the set when
   * the build ends, is cancelled, or fails.
   */
  private void scheduleGistCalculation(@NotNull VirtualFile file) {
    if (myScheduledGistCalculations.add(file)) {
      EXECUTOR_SERVICE.execute(() -> {
        EmptyProgressIndicator indicator = new EmptyProgressIndicator();
        // Cancels this build's indicator if the service is disposed while the build is running.
        Disposable disposable = new Disposable() {
          @Override
          public void dispose() {
            indicator.cancel();
          }
        };
        Disposer.register(this, disposable);
        try {
          // Returns false when a write action interrupted the read action. Removing the file then
          // lets a later getData call queue it again.
          if (!ProgressManager.getInstance().runInReadActionWithWriteActionPriority(() -> buildGist(file), indicator)) {
            myScheduledGistCalculations.remove(file);
          }
        }
        finally {
          // Unregisters the per-build disposable, so disposables do not pile up under the service.
          Disposer.dispose(disposable);
        }
      });
    }
  }

  @Override
  public void dispose() {
    myScheduledGistCalculations.clear();
  }

  @TestOnly
  public void buildGistSync(@NotNull PsiFileImpl file) {
    if (!useStubElementGists()) return;
    // Files without a stub element type are allowed through, and buildGist handles them the same
    // way.
    assert shouldCalculateGist(file) || file.getElementTypeForStubBuilder() == null : file.getName();
    buildGist(getVirtualFile(file));
  }

  /**
   * Builds and stores the gist for the file, keeping the pending set in step on every path. If a
   * build is cancelled, the file is removed before it is rescheduled, because otherwise add would
   * return false and nothing would be queued.
   */
  private void buildGist(@NotNull VirtualFile file) {
    if (!arePsiAndDocumentSynchronized(file, myProject)) {
      myScheduledGistCalculations.remove(file);
      return;
    }
    try {
      // Makes project lookup for this file during the computation prefer this service's project.
      try (AccessToken ignored = ProjectLocator.withPreferredProject(file, myProject)) {
        // Passes a null project so the stored value is not tied to one project. calculate warns
        // when a project is given.
        GIST.getFileData(null, file);
        myScheduledGistCalculations.remove(file);
      }
    }
    catch (ProcessCanceledException e) {
      myScheduledGistCalculations.remove(file);
      scheduleGistCalculation(file);
      throw e;
    }
    catch (Throwable e) {
      myScheduledGistCalculations.remove(file);
      throw e;
    }
  }

  /**
   * Gist computation entry point: finds a project and view provider for the file and builds one
   * map per stubbed root.
   */
  @NotNull
  private static List<StubValueMap<JSStubElementGistValue>> calculate(@Nullable Project preferredProject,
                                                                                 @NotNull VirtualFile file) {
    if (LOG.isDebugEnabled()) {
      LOG.debug(MessageFormat.format("Building gist for {0}, {1} on {2}",
                                     file.getName(), file.getClass().getSimpleName(), Thread.currentThread().getName()));
    }
    if (preferredProject != null) {
      LOG.warn("null should be passed as Project to reuse gists between projects");
    }
    // The project comes from the file itself because the gist is requested with a null project.
    Project project = ProjectUtil.guessProjectForFile(file);
    if (project == null) {
      throw new IllegalArgumentException("Cannot build gist value without project, " + file.getPath());
    }
    FileViewProvider viewProvider = PsiManager.getInstance(project).findViewProvider(file);
    if (viewProvider == null) {
      throw new RuntimeException("Failed to find FileViewProvider for " + file.getPath());
    }
    List<PsiFileImpl> stubbedRoots = ContainerUtil.map(StubTreeBuilder.getStubbedRoots(viewProvider), root -> (PsiFileImpl)root.getSecond());
    // Logs an error but continues, which yields an empty list for such a file.
    if (stubbedRoots.isEmpty()) {
      LOG.error("Stubbed roots are empty for " + file.getPath());
    }

    return calculateForAllRoots(stubbedRoots);
  }

  /**
   * Produces maps in the same order as the stubbed roots, which getStubValueMapForRoot depends on.
   */
  @NotNull
  private static List<StubValueMap<JSStubElementGistValue>> calculateForAllRoots(@NotNull List<PsiFileImpl> stubbedRoots) {
    List<StubValueMap<JSStubElementGistValue>> result = new ArrayList<>(stubbedRoots.size());
    for (PsiFileImpl root : stubbedRoots) {
      StubTree stubTree = root.getGreenStubTree();
      FileElement astTree = root.getTreeElement();

      // Loads whichever tree is missing. AST loading is forced, and the stub tree is taken from
      // getStubTree or, failing that, calcStubTree. Both trees are held in locals for the walk.
      if (stubTree == null || astTree == null) {
        if (astTree == null) {
          astTree = AstLoadingFilter.forceAllowTreeLoading(root, () -> root.calcTreeElement());
        }
        if (stubTree == null) {
          stubTree = root.getStubTree();
          if (stubTree == null) {
            stubTree = root.calcStubTree();
          }
        }
      }
      result.add(calculateForRoot(root, stubTree, astTree));
    }
    return result;
  }

  /**
   * Walks every JS element recursively. super is called first, so children are handled before
   * their parent. Each element that has a provider and a stub contributes an entry keyed by its
   * stub id.
   */
  @NotNull
  private static StubValueMap<JSStubElementGistValue> calculateForRoot(@NotNull PsiFileImpl file,
                                                                       @NotNull StubTree stubTree,
                                                                       @NotNull FileElement astTree) {
    Map<Integer, JSStubElementGistValue> map = new HashMap<>();
    file.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSElement(@NotNull JSElement psi) {
        super.visitJSElement(psi);
        if (!(psi instanceof StubBasedPsiElementBase)) return;

        Pair<Byte, JSStubElementGistProvider> pair = findProvider(((StubBasedPsiElementBase<?>)psi));
        byte providerIndex = pair.first;
        // Elements whose class is not in PROVIDERS get index -1 and a null provider, and are
        // skipped.
        if (pair.second == null) return;
        StubElement stub = ((StubBasedPsiElementBase<?>)psi).getGreenStub();
        if (stub == null) {
          // A missing stub is logged only when the element type says one should exist. Otherwise
          // the element is silently skipped.
          if (((StubBasedPsiElementBase<?>)psi).getElementType().shouldCreateStub(psi.getNode())) {
            LOG.error("Stub not found for " + psi);
          }
          return;
        }
        if (!(stub instanceof ObjectStubBase)) {
          LOG.error("Unsupported class " + stub.getClass());
          return;
        }
        // getDataFromPsi also stores the result on the element, so later PSI lookups in this
        // session reuse it.
        JSStubElementGistValue data = new JSStubElementGistValue(providerIndex, getDataFromPsi((StubBasedPsiElementBase<?>)psi));
        map.put(((ObjectStubBase<?>)stub).getStubId(), data);
      }
    });
    // keep both trees reachable until the walk is done
    Objects.requireNonNull(stubTree);
    Objects.requireNonNull(astTree);
    return new StubValueMap<>(map);
  }

  /**
   * Linear scan that returns the first matching class with its index, or (-1, null) when nothing
   * matches. For example, an element that is only a JSPropertyImpl returns index 4.
   */
  @NotNull
  private static Pair<Byte, JSStubElementGistProvider> findProvider(@NotNull StubBasedPsiElementBase psi) {
    JSStubElementGistProvider provider = null;
    byte providerIndex = -1;
    for (byte i = 0; i < PROVIDERS.size(); i++) {
      Pair<Class<? extends StubBasedPsiElementBase>, JSStubElementGistProvider> pair = PROVIDERS.get(i);
      if (pair.first.isInstance(psi)) {
        provider = pair.second;
        providerIndex = i;
        break;
      }
    }
    return Pair.create(providerIndex, provider);
  }

  /**
   * Returns -1 for elements that match no provider.
   */
  public static byte getIndexOfProvider(@NotNull StubBasedPsiElementBase psi) {
    return findProvider(psi).first;
  }

  /**
   * save writes the index byte and then delegates the payload to that provider. read mirrors this
   * by reading the byte first, so both must resolve the same PROVIDERS entry.
   */
  @NotNull
  private static DataExternalizer<JSStubElementGistValue> createExternalizer() {
    return new DataExternalizer<>() {
      @Override
      public void save(@NotNull DataOutput out, JSStubElementGistValue value) throws IOException {
        out.writeByte(value.myProviderIndex);
        PROVIDERS.get(value.myProviderIndex).second.save(out, value.myData);
      }

      @Override
      public JSStubElementGistValue read(@NotNull DataInput in) throws IOException {
        byte providerIndex = in.readByte();
        JSStubElementGistProvider provider = PROVIDERS.get(providerIndex).second;
        return new JSStubElementGistValue(providerIndex, provider.read(in));
      }
    };
  }
}
