/*
 * Keeps a per-project cache mapping typings package names to versions, installs the packages that
 * extension contributors ask for, and refreshes project roots when that set changes. Changes to
 * package.json files or JS libraries call scheduleUpdate, which debounces on a pooled-thread alarm
 * (or runs at once in unit-test mode) into installForProject. That pass collects every
 * contributor's definitions, verifies or installs each through
 * TypeScriptExternalDefinitionsRegistry, caches successes, evicts entries no longer contributed,
 * and fires a coalesced roots change. The cache survives restarts through getState and loadState,
 * and the getters return nothing while the registry flag is off.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager.PackageJsonChangesListener
import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.lang.javascript.library.JSLibraryManager.JSLibraryManagerChangeListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.util.BackgroundTaskUtil
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.RootsChangeRescanningInfo
import com.intellij.openapi.roots.ex.ProjectRootManagerEx
import com.intellij.openapi.util.EmptyRunnable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.util.Alarm
import com.intellij.util.text.SemVer
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@State(
  name = "TypeScriptExternalDefinitions",
  storages = [Storage(value = StoragePathMacros.CACHE_FILE, roamingType = RoamingType.DISABLED)]
)
@ApiStatus.Experimental
class TypeScriptExternalDefinitionsService(private val project: Project) : PersistentStateComponent<TypeScriptExternalDefinitionsServiceState>, Disposable {
  /**
   * Created with this service as parent disposable, so queued requests die with the service.
   */
  private val alarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, this)
  /**
   * Written by installForProject and loadState and read by the getters, possibly on different
   * threads; every stored key has passed the isTypingsPackage check in cacheInstalledDefinition.
   */
  private val usedExternalDefinitions = ConcurrentHashMap<String, SemVer>()
  /**
   * Set while a roots change is queued but not yet applied, so fireRootsChanged queues at most one
   * at a time.
   */
  private val pendingRootsChanged = AtomicBoolean()

  init {
    val messageBus = project.messageBus
    val connection = messageBus.connect(this)
    connection.subscribe(PackageJsonFileManager.CHANGES_TOPIC, PackageJsonChangesListener { scheduleUpdate() })
    connection.subscribe(JSLibraryManager.TOPIC, JSLibraryManagerChangeListener { scheduleUpdate() })
    // Toggling the flag changes what the getters expose (cache versus empty), so roots are
    // refreshed directly without a reinstall pass.
    Registry.get("typescript.external.type.definitions").addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        fireRootsChanged()
      }
    }, this)
  }

  override fun dispose() {

  }

  fun scheduleUpdate() {
    if (!TypeScriptExternalDefinitionsRegistry.isEnabled) {
      return
    }
    // The Throwable puts the caller's stack into the debug log.
    if (LOG.isDebugEnabled) LOG.debug("Scheduling update. Used definitions: ${getCachedExternalDefinitions()}", Throwable())
    // Tests run synchronously so results are visible right after the call.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      installForProject()
    }
    else {
      // Cancelling first debounces bursts: events at 0 s and 2 s produce a single run at about 5
      // s.
      alarm.cancelAllRequests()
      // Runs under a dispose-aware indicator, so the pass is cancelled if the service is disposed.
      alarm.addRequest(
        { BackgroundTaskUtil.runUnderDisposeAwareIndicator(this@TypeScriptExternalDefinitionsService, { installForProject() }) },
        DELAY_MS
      )
    }
  }

  /**
   * Returns a fresh copy, so later cache changes don't affect the caller.
   */
  fun getCachedExternalDefinitions() : Set<TypeScriptPackageName> {
    if (TypeScriptExternalDefinitionsRegistry.isEnabled)
      return HashSet<TypeScriptPackageName>().apply {
        for (item in usedExternalDefinitions) {
          add(TypeScriptPackageName(item.key, item.value))
        }
      }
    else return emptySet()
  }

  fun resolveCachedExternalDefinitionForPackage(sourcePackage: String): TypeScriptPackageName? {
    if (!TypeScriptExternalDefinitionsRegistry.isEnabled) {
      return null
    }
    // Looks up the typings name derived by getTypingsPackageName, the same keys
    // cacheInstalledDefinition stores.
    val packageName = getTypingsPackageName(sourcePackage)
    val ver = usedExternalDefinitions[packageName]
    return if (ver != null) TypeScriptPackageName(packageName, ver) else null
  }

  private fun evictInstalledDefinitionFromCache(packageName: String) {
    usedExternalDefinitions.remove(packageName)
  }

  private fun cacheInstalledDefinition(typingsPackage: TypeScriptPackageName) {
    // Throws IllegalStateException for a non-typings name, and the !! throws for a null version.
    check(isTypingsPackage(typingsPackage.name))
    usedExternalDefinitions.put(typingsPackage.name, typingsPackage.version!!)
  }

  private fun installForProject() {
    // The pass may run seconds after scheduling, so disposal and the flag are checked again.
    if (project.isDisposed || !TypeScriptExternalDefinitionsRegistry.isEnabled) {
      return
    }

    if (LOG.isDebugEnabled) LOG.debug("Install type definitions for project [${project.name}] started")
    val definitions = HashSet<String>()
    val changedDefinitions = HashSet<String>()
    val registry = TypeScriptExternalDefinitionsRegistry.instance

    for (contributor in TypeScriptExternalDefinitionsContributor.EP_NAME.extensionList) {
      for (typeDefinition in contributor.getTypeDefinitions(project)) {
        if (!isTypingsPackage(typeDefinition.name) || typeDefinition.version == null) {
          LOG.warn("Invalid type definition package contributed: $typeDefinition")
          continue
        }

        // For a repeated name, the first contributor wins, even if a later one gives another
        // version.
        if (!definitions.add(typeDefinition.name)) {
          continue
        }

        // An already-installed package counts as changed only when it is new to the cache or cached
        // with another version, so steady state fires no roots change.
        if (registry.ensureExternalDefinitionsInstalled(typeDefinition)) {
          if (usedExternalDefinitions[typeDefinition.name] != typeDefinition.version) {
            changedDefinitions.add(typeDefinition.name)
            cacheInstalledDefinition(typeDefinition)
          }
          continue
        }
        // A package is cached only if the registry reports it installed after installation;
        // otherwise it stays uncached and the next pass tries again.
        if (installTypeDefinitionsPackage(typeDefinition, registry)) {
          if (registry.ensureExternalDefinitionsInstalled(typeDefinition)) {
            changedDefinitions.add(typeDefinition.name)
            cacheInstalledDefinition(typeDefinition)
          } else {
            LOG.warn("Installation completed but not succeeded: $typeDefinition")
          }
        }
      }
    }

    // Evicts cached names that no contributor returned in this pass: with cache {a, b} and
    // contributions {a}, b is removed.
    val removedDefinitions = usedExternalDefinitions.keys - definitions
    for (packageName in removedDefinitions) {
      evictInstalledDefinitionFromCache(packageName)
    }

    if (changedDefinitions.isNotEmpty() || removedDefinitions.isNotEmpty()) {
      LOG.info("Type definition roots changed: project [${project.name}], added/updated ${changedDefinitions}, removed: ${removedDefinitions}")
      fireRootsChanged()
    }

    if (LOG.isDebugEnabled) LOG.debug("Install type definitions for project [${project.name}] completed")
  }

  private fun fireRootsChanged() {
    // coalesce requests until the pending roots change has been applied
    if (pendingRootsChanged.compareAndSet(false, true)) {
      // If the project is already disposed, this returns with the flag still set, so no later
      // request is queued.
      ReadAction.run<RuntimeException> {
        if (project.isDisposed) {
          return@run
        }
        // Waits until indexing ends; the empty runnable only signals the change and asks for
        // dependencies to be rescanned if needed.
        DumbService.getInstance(project).runWhenSmart {
          try {
            runWriteAction {
              ProjectRootManagerEx.getInstanceEx(project).makeRootsChange(EmptyRunnable.getInstance(),
                                                                          RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED)
            }
          } finally {
            // Reset in finally, so a failed write action doesn't block later roots changes.
            pendingRootsChanged.set(false)
          }
        }
      }
    }
  }

  private fun installTypeDefinitionsPackage(typingsPackage: TypeScriptPackageName, registry: TypeScriptExternalDefinitionsRegistry): Boolean {
    try {
      if (LOG.isDebugEnabled) LOG.debug("Begin typings package installation: ${typingsPackage}")
      // Blocks up to two minutes; a null result counts as failure, and a timeout throws, which is
      // caught below as false.
      val installed = registry.installPackage(typingsPackage, project, null).get(2, TimeUnit.MINUTES) != null
      if (!installed) LOG.warn("Package $typingsPackage is not installed")
      return installed
    } catch (e: Exception) {
      // Control-flow exceptions such as cancellation are rethrown so they are not swallowed as
      // install failures.
      if (e is ControlFlowException) {
        throw e
      }
      LOG.warn("Unable to install package $typingsPackage", e)
      return false
    }
  }

  /**
   * Versions are stored as their parsed strings, and an empty cache maps to the shared
   * EMPTY_STATE.
   */
  override fun getState(): TypeScriptExternalDefinitionsServiceState {
    return TypeScriptExternalDefinitionsServiceState(HashMap<String, String>().apply {
      usedExternalDefinitions.forEach { (name, ver) -> put(name, ver.parsedVersion) }
    }).let {
      if (it.packages.isEmpty()) EMPTY_STATE
      else it
    }
  }

  /**
   * Merges into the current cache without clearing it; entries with empty versions are skipped.
   */
  override fun loadState(state: TypeScriptExternalDefinitionsServiceState) {
    state.packages.forEach { (key, value) ->
      if (value.isNotEmpty()) cacheInstalledDefinition(TypeScriptPackageName.from(key, value))
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): TypeScriptExternalDefinitionsService {
      // Fails loudly if the service isn't registered, naming the class loader to help diagnose it.
      return project.getService(TypeScriptExternalDefinitionsService::class.java)
             ?: throw IllegalStateException("Cannot find service ${TypeScriptExternalDefinitionsService::class.java.name} in $project (classloader=${TypeScriptExternalDefinitionsService::class.java.classLoader})")
    }
  }
}

private const val DELAY_MS: Long = 3000

private val LOG = Logger.getInstance(TypeScriptExternalDefinitionsService::class.java)

private val EMPTY_STATE = TypeScriptExternalDefinitionsServiceState(emptyMap())
