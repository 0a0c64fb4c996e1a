/*
 * Keeps a directed graph of file import relations whose nodes are integer file ids, with an
 * out-edge map (importer to imported) and an in-edge map (imported to importer) kept in step. The
 * graph is built lazily: each public getter first calls initialize(), which under the write lock
 * asks JSFileImports for the root files and walks their imports until no unseen file remains.
 * recalculateEdges later replaces one file's out edges, adds newly referenced files, drops nodes
 * no longer reachable from the roots and clears the user data. A read/write lock guards all maps.
 * Cancellation during a build, or during an update after new edges were read, empties the graph so
 * that the next getter rebuilds it.
 */
package com.intellij.lang.javascript.config.graph;

import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.util.graph.Graph;
import com.intellij.util.keyFMap.KeyFMap;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntCollection;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntLists;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph which represents all import relations of files.
 * It could be initialized in a separate thread.
 * {@link #initialize(boolean)} will return false until the graph is initialized.
 */
@ApiStatus.Internal
public final class JSImportGraph implements Graph<VirtualFile> {
  /**
   * Ids of the root files, in the order the searcher returned them; null before the first build
   * and after resetGraph.
   */
  private int[] myRootNodes;
  private @NotNull KeyFMap myUserData;
  /**
   * Out and in lists are updated together, so every id in a node's out list should have that
   * node's id in its in list; removeOutNodesRecursive throws when it finds a gap.
   */
  private final @NotNull Int2ObjectMap<IntList> myOutEdges;
  private final @NotNull Int2ObjectMap<IntList> myInEdges;
  /**
   * Id to file for every node; the building traversal also uses it as its visited set.
   */
  private final @NotNull Int2ObjectMap<VirtualFile> myIds;
  private final @NotNull JSFileImports mySearcher;
  /**
   * Atomic, so initialize can skip the lock entirely once the graph is built.
   */
  private final AtomicBoolean myInitialized = new AtomicBoolean(false);
  private final ReentrantReadWriteLock myLock = new ReentrantReadWriteLock();

  public JSImportGraph(@NotNull JSFileImports searcher) {
    myOutEdges = new Int2ObjectOpenHashMap<>();
    myInEdges = new Int2ObjectOpenHashMap<>();
    mySearcher = searcher;
    myIds = new Int2ObjectOpenHashMap<>();
    myUserData = KeyFMap.EMPTY_MAP;
  }

  /**
   * Warning. The method initializes the graph in the current thread and locks the access for getters.
   * In order to try initializing it without waiting for the lock please call {@link #initialize(boolean)}
   */
  public JSImportGraph initialize() {
    initialize(false);
    return this;
  }

  /**
   * If {@code tryOnly == true} the graph is initialized only if the lock can be acquired immediately.
   * If the graph is already initialized, returns true
   *
   * @param tryOnly should the method give up instead of waiting for the lock.
   *                In this case the method will return false until the graph is initialized
   * @return true if the graph had been initialized before the call
   */
  public boolean initialize(boolean tryOnly) {
    // Fast path without locking; returns true when some earlier call already built the graph.
    if (myInitialized.get()) {
      return true;
    }
    var lock = myLock.writeLock();
    if (tryOnly) {
      // tryLock fails at once while any other thread holds the read or write lock.
      if (!lock.tryLock()) {
        return false;
      }
      // runUnderWriteLock releases the lock itself, whatever the outcome.
      return runUnderWriteLock(lock);
    }
    else {
      // Waits for the write lock while checking for cancellation, so a canceled caller gets
      // ProcessCanceledException instead of blocking.
      ProgressIndicatorUtils.awaitWithCheckCanceled(lock);
      return runUnderWriteLock(lock);
    }
  }

  /*User cache is cleared after graph recalculation*/
  public <T> void putUserData(@NotNull Key<T> key, @NotNull T value) {
    var writeLock = myLock.writeLock();
    writeLock.lock();
    try {
      // KeyFMap is immutable; plus returns a new map that replaces the field.
      myUserData = myUserData.plus(key, value);
    }
    finally {
      writeLock.unlock();
    }
  }

  /*User cache is cleared after graph recalculation*/
  public <T> @Nullable T getUserData(@NotNull Key<T> key) {
    var readLock = myLock.readLock();
    readLock.lock();
    try {
      return myUserData.get(key);
    }
    finally {
      readLock.unlock();
    }
  }

  /**
   * Caller must hold the write lock, which is released here on every path. Returns true if another
   * thread finished building while this one waited, false after building here.
   */
  private boolean runUnderWriteLock(@NotNull Lock writeLock) {
    try {
      // Checked again because another thread may have built the graph between the unlocked check
      // in initialize and acquiring the lock.
      if (myInitialized.get()) {
        return true;
      }
      logStartGraphBuilding(this);
      var rootFiles = mySearcher.getRootFiles();
      myRootNodes = extractIdsForFiles(rootFiles);
      ProgressManager.checkCanceled();

      // The root walk may be canceled between files; any cancellation is caught below.
      add(rootFiles, true);
      // Set only after the full walk, so a partial graph is never reported as initialized.
      myInitialized.set(true);
      // The trace logging calls getters that take the read lock; ReentrantReadWriteLock lets the
      // thread holding the write lock take it, and initialize returns early because the flag is
      // already set.
      logEndGraphBuilding(this);
    }
    catch (ProcessCanceledException e) {
      // resetGraph takes the write lock again (reentrant), leaving an empty uninitialized graph
      // for the next attempt before the exception propagates.
      resetGraph();
      throw e;
    }
    finally {
      writeLock.unlock();
    }

    return false;
  }

  /**
   * Keeps the collection's order and any repeated ids.
   */
  private static int[] extractIdsForFiles(@NotNull Collection<VirtualFile> files) {
    return StreamEx.of(files)
      .mapToInt(JSImportGraph::getFileId)
      .toArray();
  }

  public @NotNull Collection<VirtualFile> getRoots() {
    initialize();
    var readLock = myLock.readLock();
    readLock.lock();
    try {
      // A copy is returned so callers can use it after the read lock is released; repeated root
      // ids collapse into one entry.
      return copyAsFiles(myRootNodes);
    }
    finally {
      readLock.unlock();
    }
  }

  private @NotNull Set<VirtualFile> copyAsFiles(int @NotNull [] elements) {
    return IntStream.of(elements)
      .mapToObj(this::getNode)
      .collect(Collectors.toSet());
  }

  /**
   * Same conversion for the id collections held in the maps, presized to their count.
   */
  private @NotNull Set<VirtualFile> copyAsFiles(IntCollection elements) {
    Set<VirtualFile> result = new HashSet<>(elements.size());
    for (IntIterator iterator = elements.iterator(); iterator.hasNext(); ) {
      result.add(getNode(iterator.nextInt()));
    }
    return result;
  }

  @Override
  public @NotNull Set<VirtualFile> getNodes() {
    initialize();
    var readLock = myLock.readLock();
    readLock.lock();
    try {
      return copyAsFiles(myIds.keySet());
    }
    finally {
      readLock.unlock();
    }
  }

  /**
   * @return returns if {@code initialize} was executed on the graph
   */
  public boolean isInitialized() {
    return myInitialized.get();
  }

  /**
   * Initializes the graph synchronously if was not calculated before.
   */
  public boolean containsFile(@NotNull VirtualFile file) {
    // Files without a persistent id are looked up by the hash of their path, as in getFileId.
    return containsId(getFileId(file));
  }

  public boolean containsId(int fileId) {
    initialize();
    var readLock = myLock.readLock();
    readLock.lock();
    try {
      return myIds.containsKey(fileId);
    }
    finally {
      readLock.unlock();
    }
  }

  /**
   * Recalculates the out edges of the file.
   * Sometimes the graph can be in inconsistent state.
   * In this case the method resets the graph and clears all the data.
   */
  public void recalculateEdges(@NotNull VirtualFile file) {
    // Tells the cancellation handler whether fresh out files were already obtained.
    boolean wasRead = false;
    try {
      logStartGraphUpdating(this, file);
      // Does not build the graph: on an uninitialized graph or an unknown file it throws
      // IllegalStateException, which the handler below turns into a reset plus a logged error.
      validate(file);
      // Read outside the lock; the write lock is taken only inside the private overload.
      var newOutFiles = mySearcher.getOutFiles(file);
      wasRead = true;
      recalculateEdges(file, newOutFiles);
      logEndGraphUpdating(this);
    }
    catch (ProcessCanceledException e) {
      if (wasRead) {
        /*Changing edges can leave the graph inconsistent, so it is reset only
        when the cancellation happened after the fresh out files were read*/
        resetGraph();
      }

      throw e;
    }
    catch (IllegalStateException e) {
      resetGraph();
      JSConfigGraphCache.LOG.error(e);
    }
  }

  @Override
  public @NotNull Iterator<VirtualFile> getIn(@NotNull VirtualFile file) {
    initialize();
    // The iterator walks a snapshot taken under the read lock; a file that is not a node yields an
    // empty iterator.
    return getValueUnderLock(file, myInEdges).iterator();
  }

  @Override
  public @NotNull Iterator<VirtualFile> getOut(@NotNull VirtualFile file) {
    initialize();
    return getValueUnderLock(file, myOutEdges).iterator();
  }

  public @NotNull JSFileImports getFileImports() {
    return mySearcher;
  }

  private @NotNull Set<VirtualFile> getValueUnderLock(@NotNull VirtualFile file, Int2ObjectMap<IntList> mapFrom) {
    var readLock = myLock.readLock();
    readLock.lock();
    try {
      return copyAsFiles(getOrDefault(mapFrom, getFileId(file)));
    }
    finally {
      readLock.unlock();
    }
  }

  /**
   * Replaces the out edges of a file that is already a node, then prunes what became unreachable.
   */
  private void recalculateEdges(@NotNull VirtualFile file, @NotNull Set<VirtualFile> newOutFiles) {
    var id = getFileId(file);
    var oldOutFiles = getValueUnderLock(file, myOutEdges);

    //Nothing to update if the out files didn't change
    if (oldOutFiles.size() == newOutFiles.size() && newOutFiles.containsAll(oldOutFiles)) {
      return;
    }

    var writeLock = myLock.writeLock();
    writeLock.lock();
    try {
      // Detaches the file's current out edges from both maps before the new ones are added.
      removeOutNodesRecursive(id);
      // Re-registers the file, records the new edges and walks any targets that are not yet nodes.
      add(file, newOutFiles);
      // Removing an import can leave files that only this file reached; they are dropped here.
      removeNotAvailableFromRoots();

      /*After a graph change all the non-permanent data becomes invalid*/
      myUserData = KeyFMap.EMPTY_MAP;
      // Roots are always reachable from themselves, so pruning can never leave fewer nodes than
      // roots.
      assert myIds.size() >= myRootNodes.length;
    }
    finally {
      writeLock.unlock();
    }
  }

  /**
   * Unlike the collection walk, this adds edges for a file that is already a node. Its targets
   * then go through the collection walk, which skips ids already present, so only newly referenced
   * files have their imports read.
   */
  private void add(@NotNull VirtualFile newFile, @NotNull Collection<VirtualFile> newOutFiles) {
    var fileId = getFileId(newFile);
    myIds.put(fileId, newFile);
    addEdges(myOutEdges, newFile, newOutFiles);

    ArrayList<VirtualFile> toCheck = new ArrayList<>(newOutFiles.size());
    newOutFiles.forEach(el -> {
      toCheck.add(el);
      addEdge(myInEdges, el, fileId);
    });
    add(toCheck, false);
  }

  /**
   * Returns a shared immutable empty list when the key is absent, so callers must not modify the
   * result unless it came from the map.
   */
  private static @NotNull IntList getOrDefault(@NotNull Int2ObjectMap<IntList> map, int key) {
    //The graph lock is performed outside of the method
    var collection = map.get(key);
    return collection == null ? IntLists.emptyList() : collection;
  }

  /**
   * Acts only on this node's own out edges: each one loses its matching in entry, then the out
   * list is emptied.
   */
  private void removeOutNodesRecursive(int fileId) throws IllegalStateException {
    var oldOut = getOrDefault(myOutEdges, fileId);
    for (var iterator = oldOut.iterator(); iterator.hasNext(); ) {
      var oldDestination = iterator.nextInt();
      //Removing from in edges
      var inForOldValue = getOrDefault(myInEdges, oldDestination);
      // Removes one occurrence per out entry, so repeated edges stay matched between the two maps.
      var index = inForOldValue.indexOf(fileId);
      if (index != -1) {
        inForOldValue.removeInt(index);
      }
      else {
        var node = getNode(oldDestination);
        assert node != null;
        var fileNode = getNode(fileId);
        assert fileNode != null;
        // A missing in entry means the maps disagree; recalculateEdges catches this and resets the
        // graph.
        throw new IllegalStateException("Inconsistent graph in: " + fileNode.getPath() + " out: " + node.getPath());
      }
    }
    // The size check keeps clear() off the immutable empty list that getOrDefault may return.
    if (oldOut.size() > 0) {
      oldOut.clear();
    }
  }

  private void removeNotAvailableFromRoots() {
    /*This method works under write lock*/
    var availableFromRoot = getAvailableFromRoots();
    // The reachable set is a subset of the nodes, so equal sizes mean nothing has to be removed.
    if (availableFromRoot.size() == myIds.size()) {
      return;
    }
    var toRemove = new HashSet<>(copyAsFiles(myIds.keySet()));
    toRemove.removeAll(availableFromRoot);
    toRemove.forEach(el -> {
      var elId = getFileId(el);
      // Any node importing a removed node is itself unreachable (otherwise the removed node would
      // be reachable), so its out list is removed in this same loop and dropping the whole in list
      // is enough.
      var out = myOutEdges.remove(elId);
      if (out != null) {
        for (var iterator = out.iterator(); iterator.hasNext(); ) {
          var inList = myInEdges.get(iterator.nextInt());
          if (inList != null) {
            inList.rem(elId);
          }
        }
      }
      myInEdges.remove(elId);
    });
    toRemove.forEach(el -> myIds.remove(getFileId(el)));
  }

  /**
   * Both checks throw IllegalStateException, which recalculateEdges handles.
   */
  private void validate(@NotNull VirtualFile file) throws IllegalArgumentException {
    if (!myInitialized.get()) {
      throw new IllegalStateException("The graph is not initialized");
    }
    if (!myIds.containsKey(getFileId(file))) {
      throw new IllegalStateException("No such node present in the graph");
    }
  }

  /**
   * Returns null for ids that are not nodes.
   */
  private @Nullable VirtualFile getNode(int id) {
    //Please, don't forget about lock outside of the method
    return myIds.get(id);
  }

  @NotNull
  Set<VirtualFile> getAvailableFromRoots() {
    // Takes no lock of its own; callers rely on holding one. Pops from the head and appends to the
    // tail, so the walk is breadth-first, and already visited files are skipped. Example: root A
    // with A imports B and B imports A: A is added, B queued; B added, A queued; A is already
    // visited, so the result is {A, B}.
    initialize();
    Deque<VirtualFile> toCheck = new ArrayDeque<>(copyAsFiles(myRootNodes));
    Set<VirtualFile> result = new HashSet<>();
    while (!toCheck.isEmpty()) {
      var pop = toCheck.pop();
      if (!result.add(pop)) {
        continue;
      }
      var out = getOrDefault(myOutEdges, getFileId(pop));
      for (var iterator = out.iterator(); iterator.hasNext(); ) {
        var el = iterator.nextInt();

        var node = getNode(el);
        // An out edge whose target has no node entry means the maps are out of step.
        if (node == null) {
          throw new IllegalStateException("Graph is inconsistent. Out edges are missing");
        }
        toCheck.add(node);
      }
    }
    return result;
  }

  /**
   * If {@code canBeInterrupted == true} checks for cancellation before processing each file.
   */
  private void add(@NotNull Collection<VirtualFile> toProcess, boolean canBeInterrupted) {
    // Breadth-first walk in which myIds marks visited files, so each file's imports are requested
    // from the searcher once and import cycles end.
    Deque<VirtualFile> toCheck = new ArrayDeque<>(toProcess);
    while (!toCheck.isEmpty()) {
      if (canBeInterrupted) {
        ProgressManager.checkCanceled();
      }
      var file = toCheck.pop();
      var fileId = getFileId(file);
      // An id already present is skipped, which also leaves existing nodes' edges unchanged when
      // called from the single-file add.
      if (myIds.containsKey(fileId)) {
        continue;
      }
      myIds.put(fileId, file);
      var outFiles = mySearcher.getOutFiles(file);
      addEdges(myOutEdges, file, outFiles);
      outFiles.forEach(el -> {
        toCheck.add(el);
        // The in edge is recorded even when the target is already a node, keeping both maps in
        // step.
        addEdge(myInEdges, el, fileId);
      });
    }
  }

  private static void addEdge(@NotNull Int2ObjectMap<IntList> map, @NotNull VirtualFile key, int value) {
    getOrInitMapFor(map, key).add(value);
  }

  private static @NotNull IntList getOrInitMapFor(@NotNull Int2ObjectMap<IntList> map, @NotNull VirtualFile key) {
    var keyId = getFileId(key);
    // Creates the adjacency list on first use of an id.
    return map.computeIfAbsent(keyId, ignored -> new IntArrayList());
  }

  private static void addEdges(@NotNull Int2ObjectMap<IntList> map,
                               @NotNull VirtualFile key,
                               @NotNull Collection<VirtualFile> values) {
    var arr = getOrInitMapFor(map, key);
    // Appends ids in the collection's order; existing entries for the key are kept.
    arr.addAll(IntArrayList.wrap(values.stream().mapToInt(JSImportGraph::getFileId).toArray()));
  }

  private static void logStartGraphBuilding(JSImportGraph graph) {
    // Returns early unless trace logging is on, since the messages call getters that may build the
    // graph.
    if (!JSConfigGraphCache.LOG.isTraceEnabled()) {
      return;
    }
    JSConfigGraphCache.LOG.trace("Start building tsconfig graph. Hash: " +
              graph.hashCode() +
              ", file_imports_hash: " +
              graph.getFileImports().hashCode() +
              ",thread:" +
              Thread.currentThread().getName());
  }

  /**
   * Clears every map and the flag under the write lock; the next getter rebuilds everything
   * through initialize.
   */
  public void resetGraph() {
    var writeLock = myLock.writeLock();
    writeLock.lock();
    try {
      myInitialized.set(false);
      myIds.clear();
      myOutEdges.clear();
      myInEdges.clear();
      myRootNodes = null;
      myUserData = KeyFMap.EMPTY_MAP;
    }
    finally {
      writeLock.unlock();
    }
  }

  private static void logEndGraphBuilding(@NotNull JSImportGraph graph) {
    if (!JSConfigGraphCache.LOG.isTraceEnabled()) {
      return;
    }
    JSConfigGraphCache.LOG.trace("End building tsconfig graph. TypeScriptFileImports.hash:" +
              graph.getFileImports().hashCode() +
              ", thread: " +
              Thread.currentThread().getName());
    logGraphState(graph);
  }

  static void logStartGraphUpdating(@NotNull JSImportGraph graph, @NotNull VirtualFile source) {
    if (!JSConfigGraphCache.LOG.isTraceEnabled()) {
      return;
    }
    JSConfigGraphCache.LOG.trace("Start updating tsconfig graph. Source: " +
              source.getName() +
              ". Nodes: " +
              graph.getNodes().size() +
              ", thread: " +
              Thread.currentThread().getName());
  }

  static void logEndGraphUpdating(@NotNull JSImportGraph graph) {
    if (!JSConfigGraphCache.LOG.isTraceEnabled()) {
      return;
    }
    JSConfigGraphCache.LOG.trace("End updating tsconfig graph. " +
              "Thread: " +
              Thread.currentThread().getName());
    logGraphState(graph);
  }

  private static void logGraphState(@NotNull JSImportGraph graph) {
    // Only reached from trace-level logging; the reachable-node count walks the whole graph.
    JSConfigGraphCache.LOG.trace("Graph (has:" +
              graph.hashCode() +
              ") roots: " +
              graph.getRoots().size() +
              ", nodes: " + graph.getNodes().size() +
              ", available from roots: " +
              graph.getAvailableFromRoots().size());
  }

  /**
   * Files with a persistent id use it; other files fall back to the hash code of their path
   * string, so equal paths give the same id.
   */
  public static int getFileId(@NotNull VirtualFile file) {
    return (file instanceof VirtualFileWithId)
           ? ((VirtualFileWithId)file).getId()
           : file.getPath().hashCode();
  }
}
