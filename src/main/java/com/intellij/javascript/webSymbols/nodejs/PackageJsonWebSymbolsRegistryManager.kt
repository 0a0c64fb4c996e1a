/*
 * Keeps one web-symbols scope per valid package.json in the project and gives web-symbol queries
 * the one that matches their file. When no scope matches, queries get a default scope built from
 * the embedded web-types definitions. VFS events whose names match node_modules, package.json or
 * web-types, package.json change notifications and changes to the web-types extension list all go
 * through scheduleRefresh. In unit tests a refresh runs synchronously under a write action, or
 * inline just before a query executor is created; otherwise it runs as two non-blocking read
 * actions whose result is finished on the UI thread. Lookups walk up from a file to the first
 * package.json found and read packageJsonContainers, so they see only the containers the last
 * refresh left there.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.javaee.ExternalResourceManager
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.model.Pointer
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointAdapter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.containers.MultiMap
import com.intellij.util.containers.Stack
import com.intellij.util.ui.EDT
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem
import com.intellij.webSymbols.context.WebSymbolsContext
import com.intellij.webSymbols.context.WebSymbolsContextKindRules
import com.intellij.webSymbols.context.WebSymbolsContextRulesProvider
import com.intellij.webSymbols.impl.StaticWebSymbolsScope
import com.intellij.webSymbols.query.WebSymbolNameConversionRulesProvider
import com.intellij.webSymbols.query.WebSymbolsCodeCompletionQueryParams
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams
import com.intellij.webSymbols.query.WebSymbolsQueryConfigurator
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.utils.FileUtils
import com.intellij.webSymbols.webTypes.WebTypesEmbeddedDefinitionsLoader
import com.intellij.webSymbols.webTypes.WebTypesScopeBase
import com.intellij.webSymbols.webTypes.impl.WebTypesDefinitionsEP
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * There is one instance per project; the message-bus connection and the extension-point listener
 * are both tied to this Disposable, so they end when the service is disposed.
 */
@Service(Service.Level.PROJECT)
internal class PackageJsonWebSymbolsRegistryManager(internal val project: Project) : Disposable {

  /**
   * Keyed by package.json file and concurrent because background read actions add entries while
   * query threads read it; the map itself also serves as the lock in ensureRefreshedInTests.
   */
  internal val packageJsonContainers = ConcurrentHashMap<VirtualFile, PackageJsonWebSymbolsScopeImpl>()
  /**
   * Used as the coalesceBy key, so nonBlockingRefresh submissions that overlap are merged into one
   * computation.
   */
  private val refreshKey = Object()

  /**
   * Read and written only in unit-test mode; while it is true, further scheduleRefresh calls queue
   * nothing more, and immediateRefresh clears it at its end.
   */
  @Volatile
  private var needsRefresh = false

  /**
   * Bumped by restartCodeAnalysis and added into every tracker and into the default scope's count,
   * so all of them change on each analysis restart even when no container count did.
   */
  private var modificationCount = 0L

  init {
    val messageBus = project.messageBus.connect(this)
    messageBus.subscribe(VirtualFileManager.VFS_CHANGES, VfsEventListener())
    messageBus.subscribe(PackageJsonFileManager.CHANGES_TOPIC,
                         PackageJsonFileManager.PackageJsonChangesListener { scheduleRefresh() })
    // In unit tests on the EDT the containers are built and reconciled synchronously, so the first
    // query already sees them; the updates run at once without restarting analysis.
    if (ApplicationManager.getApplication().isUnitTestMode && EDT.isCurrentThreadEdt()) {
      projectPackageJsonFiles().forEach { packageJson ->
        PackageJsonWebSymbolsScopeImpl(project, packageJson, PackageJsonPointerProvider(project, packageJson)).let {
          it.reconcile(it.packagesInfo).runUpdates()
          packageJsonContainers[packageJson] = it
        }
      }
    }
    else {
      // Outside that case, the first population takes the same path as every later change.
      scheduleRefresh()
    }
    // Adding or removing web-types definition extensions can change what the containers provide,
    // so it triggers a refresh; the listener is removed together with this service.
    WebTypesDefinitionsEP.EP_NAME.addExtensionPointListener(object : ExtensionPointAdapter<WebTypesDefinitionsEP>() {
      override fun extensionListChanged() {
        scheduleRefresh()
      }
    }, this)
  }

  /**
   * Keeps only the files PackageJsonFileManager reports that are still valid in the VFS.
   */
  private fun projectPackageJsonFiles(): Sequence<VirtualFile> =
    PackageJsonFileManager.getInstance(project).validPackageJsonFiles.asSequence().filter { it.isValid }

  /**
   * Only directories in the local file system are looked up; any other directory, or one with no
   * package.json above it or no container for it, gets a new DefaultStaticWebSymbolsScope.
   */
  private fun getContextRulesProvider(dir: VirtualFile): WebSymbolsContextRulesProvider =
    (dir.takeIf { it.isInLocalFileSystem }
       ?.let { locatePackageJson(it) }
       ?.let { getWebSymbolsScope(it) } ?: DefaultStaticWebSymbolsScope(this))

  /**
   * Goes from an injected fragment to its top-level file, then to that file's original file and
   * FileUtils.findOriginalFile; any null step, such as a null element or a file with no virtual
   * file, ends in the default scope.
   */
  private fun get(contextElement: PsiElement?): StaticWebSymbolsScope =
    contextElement
      ?.let { InjectedLanguageManager.getInstance(it.project).getTopLevelFile(it) }
      ?.originalFile?.virtualFile
      ?.let { FileUtils.findOriginalFile(it) }
      ?.let { locatePackageJson(it) }
      .let { getWebSymbolsScope(it) }

  private fun getWebSymbolsScope(packageJson: VirtualFile?): StaticWebSymbolsScope =
    packageJson
      ?.let { packageJsonContainers[it] }
    ?: DefaultStaticWebSymbolsScope(this)

  private fun getNodeModulesWithoutWebTypes(packageJson: VirtualFile): List<PackageJsonData> =
    packageJsonContainers[packageJson]?.nodeModulesWithoutWebTypes ?: emptyList()

  /**
   * The container is looked up once, when the tracker is made. Example: container count 3 and
   * manager count 2 give 5; with no container the tracker reports just the manager count.
   */
  private fun getModificationTracker(packageJson: VirtualFile?): ModificationTracker {
    val container = packageJson?.let { packageJsonContainers[it] }
    return ModificationTracker { (container?.modificationCount ?: 0L) + modificationCount }
  }

  /**
   * The processor stores the first file it is given and returns false to stop the walk, so at most
   * one package.json is reported; null when none is found.
   */
  private fun locatePackageJson(context: VirtualFile): VirtualFile? {
    val packageJson = Ref.ObjectRef<VirtualFile?>()
    PackageJsonUtil.processUpPackageJsonFilesInAllScope(context) { file -> packageJson.element = file; false }
    return packageJson.element
  }

  override fun dispose() {
  }

  /**
   * Needs read access. In tests a scheduled refresh may not have run yet, so it runs inline under
   * the map lock; needsRefresh is checked again inside the lock so that callers racing here
   * refresh only once.
   */
  private fun ensureRefreshedInTests() {
    val application = ApplicationManager.getApplication()
    application.assertReadAccessAllowed()
    if (needsRefresh && application.isUnitTestMode) {
      synchronized(packageJsonContainers) {
        if (needsRefresh) {
          immediateRefresh()
        }
      }
    }
  }

  /**
   * Setting needsRefresh before invokeLater means repeated calls queue one write action, until
   * immediateRefresh clears the flag.
   */
  internal fun scheduleRefresh() {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      if (!needsRefresh) {
        needsRefresh = true
        ApplicationManager.getApplication().invokeLater {
          WriteAction.run<RuntimeException> {
            immediateRefresh()
          }
        }
      }
    }
    else {
      nonBlockingRefresh()
    }
  }

  /**
   * Drops entries whose file is invalid, adds containers for new files, reconciles each container,
   * then runs every update list. If the project is closed or disposed only the removal happens,
   * but needsRefresh is still cleared.
   */
  private fun immediateRefresh() {
    // Remove invalid scope containers
    var restartAnalysis = packageJsonContainers.keys.removeIf { !it.isValid }
    if (!project.isDisposed && project.isOpen) {
      // Add new scope containers
      projectPackageJsonFiles().forEach { packageJson ->
        packageJsonContainers.computeIfAbsent(packageJson) { pkgJson ->
          PackageJsonWebSymbolsScopeImpl(project, pkgJson, PackageJsonPointerProvider(project, pkgJson))
        }
      }
      // Reconcile configurations
      val updateLists = packageJsonContainers.values.map { container ->
        container.reconcile(container.packagesInfo)
      }
      // Example: one entry removed and every update list empty still restarts analysis, because
      // removeIf returned true.
      if (updateLists.any { it.isNotEmpty() }) restartAnalysis = true
      // Run UI updates
      updateLists.forEach { it.runUpdates() }
      if (restartAnalysis) restartCodeAnalysis()
    }
    needsRefresh = false
  }

  /**
   * The first stage adds containers and snapshots each one's packagesInfo off the UI thread. The
   * second reconciles each container under a lock on that container, and its results are finished
   * on the UI thread at any modality. Both stages expire once the project is closed or disposed.
   */
  private fun nonBlockingRefresh() {
    ReadAction
      .nonBlocking(Callable {
        // Add new scope containers
        projectPackageJsonFiles().forEach { packageJson ->
          packageJsonContainers.computeIfAbsent(packageJson, PackageJsonWebSymbolsRegistryManagerNonBlockingRefreshClosure1x1x1(this))
        }
        // Invalid files are skipped here; the UI-thread step removes them from the map.
        packageJsonContainers.mapNotNull { (file, container) ->
          if (file.isValid) Pair(container, container.packagesInfo) else null
        }
      })
      .coalesceBy(refreshKey)
      .expireWhen { !project.isOpen || project.isDisposed }
      .submit(AppExecutorUtil.getAppExecutorService())
      .then { allNodeModuleJsonsByContainer ->
        ReadAction
          .nonBlocking(Callable {
            // Gives one reconcile result per container, in the order of the snapshot.
            allNodeModuleJsonsByContainer.map { (container, modules) ->
              synchronized(container) {
                container.reconcile(modules)
              }
            }
          })
          .expireWhen { !project.isOpen || project.isDisposed }
          .finishOnUiThread(ModalityState.any(), PackageJsonWebSymbolsRegistryManagerNonBlockingRefreshClosure3x3(this))
          .submit(AppExecutorUtil.getAppExecutorService())
      }
  }

  /**
   * Bumps this manager's counter and the ExternalResourceManager count, then restarts the daemon
   * so highlighting reruns against the new symbols.
   */
  internal fun restartCodeAnalysis() {
    modificationCount += 1
    ExternalResourceManager.getInstance().incModificationCount()
    DaemonCodeAnalyzer.getInstance(project).restart()
  }

  /**
   * For create and copy events the name checked is the new child's and the file recorded is its
   * parent; for other events it is the event's own file. A refresh is scheduled when any name
   * matches.
   */
  private inner class VfsEventListener : BulkFileListener {
    override fun after(events: MutableList<out VFileEvent>) {
      val files = mutableSetOf<VirtualFile>()
      for (event in events) {
        val (name, file) = when (event) {
          is VFileCreateEvent -> Pair(event.childName, event.parent)
          is VFileCopyEvent -> Pair(event.newChildName, event.newParent)
          else -> {
            val eventFile = event.file!!
            Pair(eventFile.name, eventFile)
          }
        }
        if (name == "node_modules"
            || name == "package.json"
            || name.contains("web-types")) {
          files.add(file)
        }
      }
      if (files.isNotEmpty()) {
        scheduleRefresh()
      }
    }
  }

  /**
   * Makes a VirtualFilePointer whose parent is the query executor factory as a Disposable. The
   * returned Pointer gets whatever container the map holds for the file when it is dereferenced.
   * It gives null if the project is disposed, the file is gone or no container is present.
   */
  internal class PackageJsonPointerProvider(private val project: Project,
                                            private val packageJson: VirtualFile) : Function0<Pointer<PackageJsonWebSymbolsScopeImpl>> {
    override fun invoke(): Pointer<PackageJsonWebSymbolsScopeImpl> {
      val pointer = VirtualFilePointerManager.getInstance()
        .create(packageJson, WebSymbolsQueryExecutorFactory.getInstance(project) as Disposable, null)
      return Pointer<PackageJsonWebSymbolsScopeImpl> {
        if (project.isDisposed) {
          return@Pointer null
        }
        val file = pointer.file ?: return@Pointer null
        project.manager().packageJsonContainers[file]
      }

    }
  }

  /**
   * Fallback scope that hands each query to the embedded default web-types scope; its modification
   * count is the manager's counter plus that scope's count.
   */
  private class DefaultStaticWebSymbolsScope(
    private val manager: PackageJsonWebSymbolsRegistryManager
  ) : StaticWebSymbolsScope {

    private val originalScope: WebTypesScopeBase = WebTypesEmbeddedDefinitionsLoader.getDefaultWebTypesScope(manager.project)

    override fun createPointer(): Pointer<DefaultStaticWebSymbolsScope> = Pointer.hardPointer(this)

    override fun getModificationCount(): Long = manager.modificationCount + originalScope.getModificationCount()

    override fun getContextRules(): MultiMap<String, WebSymbolsContextKindRules> = originalScope.contextRules

    override fun getCodeCompletions(qualifiedName: WebSymbolQualifiedName,
                                    params: WebSymbolsCodeCompletionQueryParams,
                                    scope: Stack<WebSymbolsScope>): List<WebSymbolCodeCompletionItem> =
      originalScope.getCodeCompletions(qualifiedName, params, scope)

    override fun getMatchingSymbols(qualifiedName: WebSymbolQualifiedName,
                                    params: WebSymbolsNameMatchQueryParams,
                                    scope: Stack<WebSymbolsScope>): List<WebSymbol> =
      originalScope.getMatchingSymbols(qualifiedName, params, scope)

    override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind,
                            params: WebSymbolsListSymbolsQueryParams,
                            scope: Stack<WebSymbolsScope>): List<WebSymbolsScope> =
      originalScope.getSymbols(qualifiedKind, params, scope)

    override fun isExclusiveFor(qualifiedKind: WebSymbolQualifiedKind): Boolean =
      originalScope.isExclusiveFor(qualifiedKind)

    override fun getNameConversionRulesProvider(framework: String): WebSymbolNameConversionRulesProvider =
      originalScope.getNameConversionRulesProvider(framework)

    /**
     * Equality and hash go only by manager, so the new instance built on each lookup miss equals
     * earlier ones for the same project.
     */
    override fun equals(other: Any?): Boolean =
      other === this || other is DefaultStaticWebSymbolsScope && other.manager == manager

    override fun hashCode(): Int =
      manager.hashCode()
  }

  /**
   * Each method looks up the project's manager service and returns a list with one element.
   */
  class NodeJSWebSymbolsQueryConfigurator : WebSymbolsQueryConfigurator {
    override fun getScope(project: Project,
                          location: PsiElement?,
                          context: WebSymbolsContext,
                          allowResolve: Boolean): List<WebSymbolsScope> =
      listOf(project.manager().get(location))

    override fun getContextRulesProviders(project: Project,
                                          dir: VirtualFile): List<WebSymbolsContextRulesProvider> =
      listOf(project.manager().getContextRulesProvider(dir))

    /**
     * With no framework in the context there are no providers; otherwise the one comes from the
     * scope chosen for the element.
     */
    override fun getNameConversionRulesProviders(project: Project,
                                                 element: PsiElement?,
                                                 context: WebSymbolsContext): List<WebSymbolNameConversionRulesProvider> =
      context.framework
        ?.let { listOf(project.manager().get(element).getNameConversionRulesProvider(it)) }
      ?: emptyList()

    /**
     * Has an effect only in unit-test mode, where it runs a pending refresh.
     */
    override fun beforeQueryExecutorCreation(project: Project) {
      project.manager().ensureRefreshedInTests()
    }
  }

  companion object {

    /**
     * Throws instead of returning null when the service is missing; the message names the service
     * class's classloader.
     */
    private fun Project.manager(): PackageJsonWebSymbolsRegistryManager =
      getService(PackageJsonWebSymbolsRegistryManager::class.java)
      ?: throw IllegalStateException(
        "Cannot find service ${PackageJsonWebSymbolsRegistryManager::class.java.name} in $this " +
        "(classloader=${PackageJsonWebSymbolsRegistryManager::class.java.classLoader})")

    /**
     * Gives an empty list when no container exists for this package.json.
     */
    @JvmStatic
    fun getNodeModulesWithoutWebTypes(project: Project, packageJson: VirtualFile): List<PackageJsonData> =
      project.manager().getNodeModulesWithoutWebTypes(packageJson)

    @JvmStatic
    fun getModificationTracker(project: Project, packageJson: VirtualFile?): ModificationTracker =
      project.manager().getModificationTracker(packageJson)

  }

}
