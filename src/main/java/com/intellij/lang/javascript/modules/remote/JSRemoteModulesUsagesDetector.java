/*
 * Keeps a project-wide set of remote module URLs used by the code, merged from
 * JSUsedRemoteModulesIndex, script sources in HtmlScriptSrcIndex and URLs registered through
 * JSRemoteModulesRegistry events. Outside unit tests, scans run off the UI thread as non-blocking
 * read actions in smart mode and then repeat on a timer, while registry events ask for a quicker
 * rescan. Each result is a snapshot tagged with a combined modification stamp, so an unchanged
 * stamp skips the rescan. Only a changed module set asks JSRemoteModulesLibraryManager to update,
 * and the latest set is persisted to the cache file and restored on load.
 */
package com.intellij.lang.javascript.modules.remote;

import com.intellij.lang.javascript.index.HtmlScriptSrcIndex;
import com.intellij.lang.javascript.psi.stubs.JSUsedRemoteModulesIndex;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiManager;
import com.intellij.util.Alarm;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@Service(Service.Level.PROJECT)
@State(
  name = "JSRemoteModulesUsagesDetector",
  storages = @Storage(StoragePathMacros.CACHE_FILE))
public final class JSRemoteModulesUsagesDetector implements PersistentStateComponent<JSRemoteModulesUsagesDetector.JSRemoteModulesUsagesDetectorState>, JSRemoteModulesChangeListener, Disposable {
  /**
   * Delay before the next background scan, counted from when the previous one finishes.
   */
  private static final int PERIODIC_TIMEOUT_MS = ApplicationManager.getApplication().isUnitTestMode() ? 500 : 20000;
  /**
   * Short delay for detect(); since each scheduling cancels the pending request, a burst of calls
   * collapses into one scan.
   */
  private static final int IMMEDIATE_TIMEOUT_MS = 100;

  private final Project               myProject;
  private final Alarm                 myAlarm;
  /**
   * Latest result, replaced as a whole so readers see a module set together with the stamp it was
   * computed at.
   */
  private final AtomicReference<ReferencedModulesSnapshot> mySnapshot;
  /**
   * URLs added by registry events; a concurrent set because events and background scans can run on
   * different threads.
   */
  private final Set<String>           myExplicitModules;
  /**
   * Bumped on each registry event so the combined stamp changes even when no file or PSI changed.
   */
  private final SimpleModificationTracker myModificationTracker = new SimpleModificationTracker();

  public static JSRemoteModulesUsagesDetector getInstance(@NotNull Project project) {
    return project.getService(JSRemoteModulesUsagesDetector.class);
  }

  public JSRemoteModulesUsagesDetector(@NotNull Project project) {
    // Stamp -1 marks an uncomputed snapshot; a real stamp is a sum of non-negative counters and
    // cannot match it, so the first scan runs.
    mySnapshot = new AtomicReference<>(new ReferencedModulesSnapshot(Set.of(), -1));
    myExplicitModules = ConcurrentHashMap.newKeySet();
    myProject = project;
    // Requests run on a pooled thread and are cancelled when this service is disposed.
    myAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);

    // The connection is tied to this service and ends when it is disposed.
    MessageBusConnection messageBusConnection = ApplicationManager.getApplication().getMessageBus().connect(this);
    messageBusConnection.subscribe(JSRemoteModulesRegistry.TOPIC, this);
  }

  /**
   * Returns the last computed set without scanning; before the first scan it is empty or the set
   * restored by loadState.
   */
  public @NotNull Set<String> getCachedReferencedModules() {
    ReferencedModulesSnapshot modulesSnapshot = mySnapshot.get();
    return modulesSnapshot.getModules();
  }

  /**
   * Duplicates across the sources collapse in the set, and the result is read-only so a published
   * snapshot cannot change.
   */
  private @NotNull Set<String> findAllUsedModules() {
    Set<String> usages = new HashSet<>(JSUsedRemoteModulesIndex.getUsedModules(myProject));
    usages.addAll(HtmlScriptSrcIndex.getReferencedUrls(myProject));
    usages.addAll(myExplicitModules);
    return Collections.unmodifiableSet(usages);
  }

  public void detect() {
    scheduleUpdate(IMMEDIATE_TIMEOUT_MS);
  }

  private void schedulePeriodic() {
    scheduleUpdate(PERIODIC_TIMEOUT_MS);
  }

  private void scheduleUpdate(int timeout) {
    if (myProject.isDisposed()) return;
    // In unit tests the update runs synchronously once the project is in smart mode
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      DumbService.getInstance(myProject).smartInvokeLater(this::performSyncUpdate, ModalityState.nonModal());
    }
    else {
      // Cancelling first keeps at most one pending request, so a detect() arriving during the
      // 20000 ms wait replaces the periodic request and runs after 100 ms instead.
      myAlarm.cancelAllRequests();
      myAlarm.addRequest(this::performNonBlockingUpdate, timeout);
    }
  }

  private void performSyncUpdate() {
    Pair<ReferencedModulesSnapshot, ReferencedModulesSnapshot> computed = computeUpdatedModulesSnapshot();
    setUpdatedSnapshot(computed);
  }

  private void performNonBlockingUpdate() {
    if (myProject.isDisposed()) return;
    // The computation is dropped if this service is disposed and waits until indexes are ready;
    // the result is applied on the UI thread.
    ReadAction
      .nonBlocking(() -> computeUpdatedModulesSnapshot())
      .expireWith(this)
      .inSmartMode(myProject)
      .finishOnUiThread(ModalityState.defaultModalityState(), snapshots -> {
        setUpdatedSnapshot(snapshots);
        // Rescheduling after every finished run, including one that found no change, keeps the
        // periodic scan going.
        schedulePeriodic();
      })
      .submit(AppExecutorUtil.getAppExecutorService());
  }

  /**
   * Returns the old and new snapshots when the stamp moved, or null. Example: tracker 2, file
   * system 10 and PSI 5 give 17; a registry event bumps the tracker to 3, so 18 differs and the
   * modules are rescanned.
   */
  private @Nullable Pair<ReferencedModulesSnapshot, ReferencedModulesSnapshot> computeUpdatedModulesSnapshot() {
    ReferencedModulesSnapshot prevSnapshot = mySnapshot.get();
    long prevStamp = prevSnapshot.getModificationStamp();
    long currentStamp = getModificationStamp();
    if (prevStamp != currentStamp) {
      Set<String> usages = findAllUsedModules();
      ReferencedModulesSnapshot snapshot = new ReferencedModulesSnapshot(usages, currentStamp);
      return Pair.create(prevSnapshot, snapshot);
    }
    return null;
  }

  private void setUpdatedSnapshot(@Nullable Pair<ReferencedModulesSnapshot, ReferencedModulesSnapshot> snapshots) {
    if (snapshots == null) return;
    ReferencedModulesSnapshot prevSnapshot = snapshots.first;
    ReferencedModulesSnapshot newSnapshot = snapshots.second;
    // The swap succeeds only if no other update replaced the snapshot this result was computed
    // from, so an older result never overwrites a newer one.
    if (mySnapshot.compareAndSet(prevSnapshot, newSnapshot)) {
      // The library manager is notified only when the URL set itself differs, not on every stamp
      // change.
      if (!prevSnapshot.getModules().equals(newSnapshot.getModules())) {
        JSRemoteModulesLibraryManager.getInstance(myProject).scheduleUpdate();
      }
    }
  }

  /**
   * Each counter only grows, so a change in registry events, the virtual file system or PSI gives
   * a different sum.
   */
  private long getModificationStamp() {
    long count = myModificationTracker.getModificationCount();
    count += VirtualFileManager.getInstance().getModificationCount();
    count += PsiManager.getInstance(myProject).getModificationTracker().getModificationCount();
    return count;
  }

  @Override
  public void onRemoteModuleChanged(@NotNull JSRemoteModulesChangeEvent event) {
    String url = event.getModule().getUrl();
    // CREATED and MODIFIED both ensure the URL is present; adding one already there changes
    // nothing.
    switch (event.getType()) {
      case CREATED:
      case MODIFIED: {
        myExplicitModules.add(url);
        break;
      }
      case REMOVED: {
        myExplicitModules.remove(url);
        break;
      }
    }
    // Bumping the tracker before detect() makes the coming scan see a new stamp instead of
    // returning early.
    myModificationTracker.incModificationCount();
    detect();
  }

  @TestOnly
  public void clear() {
    myExplicitModules.clear();
    // Stamp -1 again forces the next scan to run.
    mySnapshot.set(new ReferencedModulesSnapshot(Set.of(), -1));
  }

  @Override
  public @NotNull JSRemoteModulesUsagesDetectorState getState() {
    // Only the module set is persisted; the stamp is not saved, and loadState uses -1 in its
    // place.
    ReferencedModulesSnapshot modulesSnapshot = mySnapshot.get();
    JSRemoteModulesUsagesDetectorState state = new JSRemoteModulesUsagesDetectorState();
    state.myModules = modulesSnapshot.getModules();
    return state;
  }

  @Override
  public void loadState(@NotNull JSRemoteModulesUsagesDetectorState state) {
    // Restored URLs stand until the first rescan, which keeps only those still found.
    mySnapshot.set(new ReferencedModulesSnapshot(state.myModules, -1));
  }

  @Override
  public void dispose() {}

  /**
   * Immutable pair of a module set and the stamp it was computed at; compareAndSet compares these
   * by reference.
   */
  private static class ReferencedModulesSnapshot {
    private final Set<String> myModules;
    private final long        myModificationStamp;

    private ReferencedModulesSnapshot(@NotNull Set<String> modules, long stamp) {
      myModules = modules;
      myModificationStamp = stamp;
    }

    private @NotNull Set<String> getModules() {
      return myModules;
    }

    private long getModificationStamp() {
      return myModificationStamp;
    }
  }

  /**
   * Serialized as a modules element holding one module element per URL, with the URL in its url
   * attribute.
   */
  public static class JSRemoteModulesUsagesDetectorState {
    @XCollection(propertyElementName = "modules", elementName = "module", valueAttributeName = "url")
    private Set<String> myModules = Collections.emptySet();

  }
}
