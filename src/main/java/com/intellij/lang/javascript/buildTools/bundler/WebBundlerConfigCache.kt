/*
 * Keeps a per-project cache of evaluated web bundler configurations, keyed by evaluation context,
 * and persists it as component state. Callers read through getConfigForFile, which returns the
 * cached value at once and, when an entry is stale, schedules a debounced background update. The
 * update prunes entries, checks that the project is trusted, then evaluates each context under a
 * progress indicator. runConfigEvaluator loads a config through the bundler definition's executor
 * and classifies the change. A resolve change bumps the modification tracker, drops PSI caches and
 * restarts highlighting; an output change also queues a single roots-changed write action.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.ide.impl.TrustedProjects
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.intellij.util.Alarm
import com.intellij.util.concurrency.SequentialTaskExecutor
import java.util.LinkedHashSet
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

@State(name = "webBundlerCache", storages = [Storage(value = "\$CACHE_FILE\$")])
class WebBundlerConfigCache internal constructor(internal val project: Project) : PersistentStateComponent<WebBundlerConfigCacheState>, Disposable {
  /**
   * Debounces update requests on a pooled thread; the alarm is tied to this component's lifetime.
   */
  private val alarm: Alarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, this)
  /**
   * Runs submitted tasks one at a time, in the order they were submitted.
   */
  internal val executor: ExecutorService = SequentialTaskExecutor.createSequentialApplicationPoolExecutor("Web Bundler Cache")
  /**
   * True while a roots-changed event is waiting to run, so at most one is queued.
   */
  private val rootsChangedScheduled = AtomicBoolean()
  /**
   * The same file with a different working dir or bundler id gets its own entry. The map is
   * concurrent because callers read it while update, loadState and the remove methods change it.
   */
  internal val configs: ConcurrentHashMap<WebBundlerConfigEvaluationContext, WebBundlerStampedConfig> = ConcurrentHashMap()
  internal val bundlerDefinitionsProvider = WebBundlerDefinitionsProvider.getInstance(project)

  /**
   * Incremented on each notified change and exposed through modificationTracker, so values
   * computed from cached configs can be invalidated.
   */
  private val simpleModificationTracker = SimpleModificationTracker()

  override fun dispose() {}

  /**
   * Outside unit tests this never waits for evaluation; it returns whatever is cached, which may
   * be EMPTY_CONFIG or a placeholder's config, and schedules a refresh.
   */
  fun getConfigForFile(context: WebBundlerConfigEvaluationContext?): WebBundlerConfig {
    if (context == null) {
      return EMPTY_CONFIG
    }
    val virtualFile = context.file
    if (!virtualFile.isValid) {
      return EMPTY_CONFIG
    }

    // Registers a placeholder so the next update evaluates this context; putIfAbsent leaves an
    // existing entry untouched.
    configs.putIfAbsent(context, WebBundlerStampedConfig.createConfigForEvaluation(context))

    var requiresUpdate = false
    val stampedConfig = configs[context]
    // An entry is stale when the file's timestamp differs from the stamped one or its version is
    // not 9, the same test runConfigEvaluator uses to skip work.
    if (stampedConfig == null || stampedConfig.timestamp != virtualFile.timeStamp || stampedConfig.version != 9) {
      requiresUpdate = true
    }

    if (requiresUpdate) {
      // Tests evaluate synchronously and return the fresh result; failures are logged instead of
      // thrown.
      if (ApplicationManager.getApplication().isUnitTestMode) {
        runCatching {
          runConfigEvaluator(context)
        }.getOrLogException(LOG)

        return configs[context]?.config ?: EMPTY_CONFIG
      }

      if (LOG.isDebugEnabled) {
        LOG.debug("Scheduling update for file: '${virtualFile.path}'")
      }
      scheduleUpdate()
    }

    // Returns the snapshot read before scheduling, so a stale config is served until the
    // background update replaces it.
    return stampedConfig?.config ?: EMPTY_CONFIG
  }

  fun getCachedConfigs(bundlerId: String): List<WebBundlerConfig> {
    return configs.values.asSequence().filter { it.bundlerId == bundlerId }.map { it.config }.toList()
  }
  
  /**
   * Each call cancels the pending request, so a burst collapses into one update: calls at 0 ms and
   * 1000 ms with the default 3000 ms run update once, at about 4000 ms.
   */
  fun scheduleUpdate(timeout: Int = UPDATE_TIMEOUT) {
    if (alarm.isDisposed || ApplicationManager.getApplication().isUnitTestMode) return
    alarm.cancelAllRequests()
    alarm.addRequest(::update, timeout)
  }

  private fun update() {
    runReadAction {
      // Drops entries the closure rejects before anything is evaluated, inside a read action.
      configs.keys.removeIf(WebBundlerConfigCacheUpdateClosure1x1(this))
    }

    if (configs.isEmpty()) return

    if (!TrustedProjects.isTrusted(project)) {
      LOG.info("Web bundler config evaluation skipped for untrusted project")
      return
    }

    // Null when the project is disposed or closed, which ends the update.
    val indicator = createProcessIndicator() ?: return
    ProgressManager.getInstance().runProcess(Runnable {
      if (LOG.isDebugEnabled) {
        LOG.debug("Configs: $configs")
      }

      // Contexts are evaluated one after another and each future is awaited; checking for
      // cancellation between them lets the user stop the scan.
      val changes = configs.keys.map {
        indicator.checkCanceled()
        evaluateConfig(it).get()
      }.toList()

      // Caches are notified only when some change reports resolveChanged; rootsChanged only
      // decides whether a roots event follows.
      val resolveChanged = changes.any { it.resolveChanged }
      val rootsChanged = changes.any { it.rootsChanged }

      if (LOG.isDebugEnabled) {
        LOG.debug("Resolve changed: $resolveChanged, roots changed: $rootsChanged")
      }

      if (resolveChanged) {
        notifyCacheChanged(rootsChanged)
      }
    }, indicator)
  }

  /**
   * Runs on the EDT and blocks the caller until the indicator exists.
   */
  private fun createProcessIndicator(): ProgressIndicator? {
    return invokeAndWaitIfNeeded {
      if (project.isDisposed || !project.isOpen) return@invokeAndWaitIfNeeded null

      if (ApplicationManager.getApplication().isUnitTestMode) return@invokeAndWaitIfNeeded EmptyProgressIndicator()

      BackgroundableProcessIndicator(
        project,
        JavaScriptBundle.message("web.bundler.analyzing.configs.progress"),
        "",
        "",
        false)
    }
  }

  /**
   * The future starts as a completed UNMODIFIED and is returned as-is unless the EDT closure
   * replaces it. A file without a document returns UNMODIFIED immediately.
   */
  private fun evaluateConfig(file: WebBundlerConfigEvaluationContext): CompletableFuture<WebBundlerConfigChange> {
    val future = AtomicReference<CompletableFuture<WebBundlerConfigChange>?>(
      CompletableFuture.completedFuture(WebBundlerConfigChange.UNMODIFIED))
    val fileDocumentManager = FileDocumentManager.getInstance()

    val document = runReadAction(WebBundlerConfigCacheEvaluateConfigDocumentClosure(fileDocumentManager, file))
    if (document == null) return future.get()!!

    invokeAndWaitIfNeeded(null,
      WebBundlerConfigCacheEvaluateConfigClosure(file, this, document, fileDocumentManager, future))

    return future.get()!!
  }

  /**
   * Returns UNMODIFIED when the project is disposed, the file is invalid, the entry is already
   * fresh, or no bundler definition matches. In the last case the entry is also dropped.
   */
  internal fun runConfigEvaluator(context: WebBundlerConfigEvaluationContext): WebBundlerConfigChange {
    val (file, workingDir, bundlerId) = context

    // Path and timestamp are read together in one read action, so both describe the same file
    // state.
    val (path, timestamp) = runReadAction<Pair<String, Long>?> {
      if (!project.isDisposed && file.isValid) file.path to file.timeStamp else null
    } ?: return WebBundlerConfigChange.UNMODIFIED

    val prevConfig = configs[context]
    if (prevConfig != null && prevConfig.timestamp == timestamp && prevConfig.version == 9) {
      return WebBundlerConfigChange.UNMODIFIED
    }

    if (LOG.isDebugEnabled) {
      LOG.debug("Previous config: $prevConfig, context: $context")
    }

    val start = System.currentTimeMillis()
    val bundlerDefinition = bundlerDefinitionsProvider.findDefinitionById(bundlerId)
    if (bundlerDefinition == null) {
      if (LOG.isDebugEnabled) {
        LOG.debug("Bundler definition with id=$bundlerId is not found")
      }
      configs.remove(context)
      return WebBundlerConfigChange.UNMODIFIED
    }

    val executor = bundlerDefinition.createConfigExecutor(project)
    val stampedConfig = executor.loadConfig(path, timestamp, workingDir)

    LOG.info("$bundlerId config evaluation for '$path' took ${System.currentTimeMillis() - start} ms")

    // The loaded config replaces the old entry whatever the outcome, so the next freshness check
    // sees the new stamp.
    configs[context] = stampedConfig

    // Example: with no previous entry and new output X, null differs from X, giving ROOTS_CHANGED.
    // Equal outputs with other fields changed give RESOLVE_CHANGED.
    if (prevConfig?.config != stampedConfig.config) {
      val prevOutput = prevConfig?.config?.output
      val newOutput = stampedConfig.config.output

      return if (prevOutput != newOutput) {
        WebBundlerConfigChange.ROOTS_CHANGED
      } else {
        WebBundlerConfigChange.RESOLVE_CHANGED
      }
    }

    return WebBundlerConfigChange.UNMODIFIED
  }

  /**
   * Skips contexts whose file is no longer valid, and saves a fresh placeholder for entries
   * without a path.
   */
  override fun getState(): WebBundlerConfigCacheState {
    val newConfigs = configs
      .mapNotNull { (file, config) ->
        if (!file.file.isValid) return@mapNotNull null
        if (config.path.isNullOrEmpty()) {
          return@mapNotNull WebBundlerStampedConfig.createConfigForEvaluation(file)
        }

        return@mapNotNull config
      }
      .toList()

    return WebBundlerConfigCacheState(newConfigs.toMutableList<WebBundlerStampedConfig?>())
  }

  /**
   * Rebuilds contexts from saved paths, skipping entries with no path, no resolvable valid file or
   * no bundler id. The LinkedHashSet keeps load order and lists a file once even when several
   * contexts share it.
   */
  override fun loadState(state: WebBundlerConfigCacheState) {
    val refreshQueue: MutableSet<VirtualFile> = LinkedHashSet()
    for (config in state.configs.filterNotNull()) {
      val path = config.path ?: continue
      val url = VfsUtil.pathToUrl(path)
      val file = VirtualFileManager.getInstance().findFileByUrl(url)
      if (file == null || !file.isValid) {
        continue
      }
      if (config.bundlerId.isNullOrEmpty()) continue
      refreshQueue.add(file)
      configs[WebBundlerConfigEvaluationContext(file, config.workingDir, config.bundlerId)] = config
    }

    if (refreshQueue.isNotEmpty()) {
      // Handing the collected files to the closure later on the EDT keeps loadState itself free of
      // that work.
      invokeLater(null, WebBundlerConfigCacheLoadStateClosure(refreshQueue, this))
    }
  }

  fun remove(file: VirtualFile?) {
    if (file == null) return
    configs.keys.removeIf(WebBundlerConfigCacheRemoveClosure(file))
  }

  fun removeAll(bundlerId: String) {
    configs.keys.removeIf(WebBundlerConfigCacheRemoveAllClosure(bundlerId))
  }

  fun notifyCacheChanged(rootsChanged: Boolean = false) {
    // Runs later on the EDT and is skipped once the project is disposed.
    ApplicationManager.getApplication().invokeLater({
      simpleModificationTracker.incModificationCount()
      PsiManager.getInstance(project).dropPsiCaches()
      DaemonCodeAnalyzer.getInstance(project).restart()
      if (rootsChanged) scheduleRootsChangedEvent()
    }, project.disposed)
  }

  private fun scheduleRootsChangedEvent() {
    // compareAndSet lets only the first caller queue the event until it has run.
    if (rootsChangedScheduled.compareAndSet(false, true)) {
      DumbService.getInstance(project).runWhenSmart {
        try {
          runWriteAction(WebBundlerConfigCacheScheduleRootsChangedEventClosure1x1(this))
        }
        finally {
          // Reset in finally, so a failing write action does not block later roots events.
          rootsChangedScheduled.set(false)
        }
      }
    }
  }

  val modificationTracker: ModificationTracker
    get() = simpleModificationTracker
  
  companion object {
    private val LOG = logger<WebBundlerConfigCache>()
    private const val UPDATE_TIMEOUT = 3000
    /**
     * Shared default returned whenever no evaluated config is available.
     */
    val EMPTY_CONFIG = WebBundlerConfig()

    fun getInstance(project: Project): WebBundlerConfigCache {
      return project.service<WebBundlerConfigCache>()
    }
  }
}
