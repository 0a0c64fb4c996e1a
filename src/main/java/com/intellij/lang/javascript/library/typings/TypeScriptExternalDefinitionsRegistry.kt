/*
 * Downloads TypeScript typings packages into one directory per package and version under a shared
 * root, chooses which typings version fits a source package version, and records the package names
 * collected from each installed module's node_modules. findMatchedTypingsVersion asks the npm
 * registry and caches the answer per source package, including the case where nothing was found.
 * installPackage runs npm on a small background pool and keeps one future per package while it
 * installs. collectModuleDependencies later scans the installed tree, and its results are
 * persisted to the cache file through getState and loadState. Every path is derived from
 * getRootDefinitionsDir, which switches to testTypingsRootPath in unit-test mode.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.npm.registry.NpmRegistryService
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.lang.javascript.library.download.TypeScriptRelatedPackagesCollector
import com.intellij.lang.javascript.modules.PackageInstaller
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.text.SemVer
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.ApiStatus
import java.io.File
import java.util.Optional
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import kotlin.jvm.JvmStatic

@ApiStatus.Experimental
@com.intellij.openapi.components.State(name = "TypeScriptExternalDefinitionsRegistry",
       storages = [Storage(value = StoragePathMacros.CACHE_FILE, roamingType = RoamingType.DISABLED)])
class TypeScriptExternalDefinitionsRegistry : PersistentStateComponent<TypeScriptExternalDefinitionsRegistry.State>, Disposable {

  /**
   * At most two installs run at once; dispose shuts this pool down.
   */
  private val executor = AppExecutorUtil.createBoundedApplicationPoolExecutor("TypeScript External Definitions Registry", 2)

  /**
   * Keyed by typings package, so concurrent installPackage calls for the same package share one
   * future; areExternalDefinitionsInstalling only checks for a key here.
   */
  internal val installingPackages = ConcurrentHashMap<TypeScriptPackageName, CompletableFuture<VirtualFile?>>()

  private val moduleDependencies = ConcurrentHashMap<TypeScriptPackageName, Set<String>>()

  /**
   * Optional lets a lookup that found no version be cached as empty, which differs from a missing
   * key meaning the version was never resolved.
   */
  private val resolveDefinitionsVersionCache = ConcurrentHashMap<TypeScriptPackageName, Optional<SemVer>>()

  internal fun getCachedModuleDependencies(packageName: TypeScriptPackageName): Set<String>? = moduleDependencies[packageName]

  fun collectModuleDependencies(typingsPackage: TypeScriptPackageName) {
    // An empty set still counts as cached, so a module with no collected packages is not
    // rescanned.
    if (getCachedModuleDependencies(typingsPackage) != null) return

    if (LOG.isDebugEnabled) LOG.debug("Collecting dependencies for $typingsPackage")

    val path = getTypingsVersionPath(typingsPackage) ?: return

    // If the package is not installed yet, nothing is cached, so a later call tries again.
    val nodeModulesDir = LocalFileSystem.getInstance().findFileByPath(FileUtil.join(path, "node_modules"))?.takeIf { it.isValid }
                         ?: return
    val moduleDir = nodeModulesDir.findFileByRelativePath(typingsPackage.name)
                      ?.takeIf { it.isValid }
                    ?: return
    val packages = TypeScriptRelatedPackagesCollector(moduleDir, nodeModulesDir)
      .collectFullPackageNames()
    moduleDependencies[typingsPackage] = packages

    if (LOG.isDebugEnabled) LOG.debug("Collected dependencies for $typingsPackage: $packages")
  }

  /**
   * In unit-test mode only values preset through setTypingsVersionForPackage are returned;
   * otherwise the result is null.
   */
  fun findMatchedTypingsVersion(sourcePackage: TypeScriptPackageName): SemVer? {
    resolveDefinitionsVersionCache[sourcePackage]?.let {
      return it.orElse(null)
    }
    if (ApplicationManager.getApplication().isUnitTestMode)
      return null
    try {
      val typingsPackage = getTypingsPackageName(sourcePackage.name)
      // get() blocks the calling thread until the registry answers; any exception goes to the
      // catch below, which caches nothing, so the next call retries.
      val versions = NpmRegistryService.getInstance()
        .getCachedOrFetchPackageVersionsFuture(typingsPackage)
        .get() ?: return null

      val sourcePackageVersion = sourcePackage.version
      // When getMatchedVersion finds nothing, the first entry of the registry's version list is
      // used instead; with an empty list the result is null.
      val versionCandidate = getMatchedVersion(sourcePackageVersion, versions.versions)
                             ?: /* No compatible version found, take the first available typings version */
                             versions.versions.firstOrNull()
      // A null candidate is cached as an empty Optional, so the registry is not queried again for
      // this source package.
      resolveDefinitionsVersionCache[sourcePackage] = Optional.ofNullable(versionCandidate)
      return versionCandidate
    }
    catch (e: Exception) {
      LOG.warn("An error occurred during resolving typings version for $sourcePackage", e)
      return null
    }
  }

  /**
   * Maps the typings name back to its source package name, so both overloads share the same cache
   * key.
   */
  fun findMatchedTypingsVersion(sourcePackageVersion: SemVer?, typingsPackageName: String): SemVer? =
    findMatchedTypingsVersion(TypeScriptPackageName(getSourcePackageName(typingsPackageName), sourcePackageVersion))

  fun installPackage(
    typingsPackage: TypeScriptPackageName,
    project: Project,
    indicator: ProgressIndicator?
  ): Future<VirtualFile?> {
    // Already-completed null future returned whenever setup fails, so callers always get a Future
    // they can wait on.
    val temp = CompletableFuture.completedFuture<VirtualFile?>(null)

    val interpreter = createInterpreter(project)
    if (interpreter == null) {
      if (LOG.isDebugEnabled) LOG.debug("Unable to create interpreter for package installation: $typingsPackage")
      return temp
    }

    val installationPath = createInstallationDirectory(typingsPackage) ?: return temp
    val future = CompletableFuture<VirtualFile?>()
    // Built before the map lookup but scheduled only if no install for this package is already
    // registered.
    val installRunnable = Runnable {
      LOG.info("Installing typings package: $typingsPackage; path=${installationPath.path}")
      try {
        val version = typingsPackage.version
        // --ignore-scripts stops npm from running the package's lifecycle scripts during install.
        PackageInstaller(
          project,
          interpreter,
          NodePackageRef.create("npm"),
          typingsPackage.name,
          version?.parsedVersion,
          installationPath,
          TypeScriptExternalDefinitionsRegistryInstallPackageInstallRunnableListenerClosure1x1(typingsPackage, future, indicator, installationPath, this@TypeScriptExternalDefinitionsRegistry),
          "--ignore-scripts"
        ).run(indicator)
      }
      catch (e: Exception) {
        LOG.warn("Error during installation of $typingsPackage", e)
        // Completes with null so waiters get a result even when the installer throws.
        future.complete(null)
      }
    }
    // The lambda runs only for the first caller; later callers get the stored future, and their
    // own runnable and future are dropped. The stored value is the future derived through
    // whenComplete, not `future` itself.
    return installingPackages.computeIfAbsent(typingsPackage) {
      executor.execute(installRunnable)
      val completion = TypeScriptExternalDefinitionsRegistryInstallPackageClosure2x1(this, typingsPackage)
      future.whenComplete { file, error -> completion(file, error) }
    }
  }

  fun areExternalDefinitionsInstalling(typingsPackage: TypeScriptPackageName) = installingPackages.containsKey(typingsPackage)

  private fun createInstallationDirectory(typingsPackage: TypeScriptPackageName): File? {
    val installationPath = getTypingsVersionPath(typingsPackage)
    if (installationPath == null) {
      if (LOG.isDebugEnabled) LOG.debug("No path provided: $typingsPackage")
      return null
    }
    // Creating node_modules also creates the version directory above it.
    if (!FileUtil.createDirectory(File(FileUtil.join(installationPath, "node_modules")))) {
      LOG.warn("Unable to create a node_modules directory for $typingsPackage: $installationPath")
      return null
    }
    // Returns the version directory, the parent of node_modules, which npm installs into.
    return File(installationPath).takeIf(File::exists)
  }

  internal fun ensureExternalDefinitionsInstalled(typingsPackage: TypeScriptPackageName): Boolean {
    if (LOG.isDebugEnabled) LOG.debug("Ensure external definitions installed: $typingsPackage")
    val path = getExactModuleTypingsPath(typingsPackage) ?: return false
    if (LOG.isDebugEnabled) LOG.debug("Module path: $path")
    // Refreshing makes the virtual file system see files that npm has just written outside the
    // IDE.
    val dir = LocalFileSystem.getInstance().refreshAndFindFileByPath(path) ?: return false
    if (LOG.isDebugEnabled) LOG.debug("Directory exists: $path")

    return runReadAction(TypeScriptExternalDefinitionsRegistryEnsureExternalDefinitionsInstalledClosure4(dir, this, typingsPackage))
  }

  private fun createInterpreter(project: Project): NodeJsInterpreter? {
    return NodeJsInterpreterManager.getInstance(project).interpreter
  }

  @TestOnly
  fun setTypingsVersionForPackage(sourcePackage: TypeScriptPackageName, version: SemVer) {
    resolveDefinitionsVersionCache[sourcePackage] = Optional.of(version)
  }

  /**
   * A package without a version is stored with an empty version string; loadState skips such
   * entries.
   */
  override fun getState() = State(moduleDependencies.map { ModuleDependenciesState(it.key.name, it.key.version?.parsedVersion.orEmpty(), it.value) })

  override fun loadState(state: State) {
    state.dependencies
      .filter { it.version.isNotEmpty() }
      .forEach {
        // putIfAbsent keeps entries already collected in this session instead of overwriting them
        // with persisted ones.
        moduleDependencies.putIfAbsent(TypeScriptPackageName.from(it.name, it.version), it.dependencies.toSet())
      }
  }

  override fun dispose(){
    // Interrupts running installs as well as dropping queued ones.
    executor.shutdownNow()
  }

  companion object {
    internal val LOG = Logger.getInstance(TypeScriptExternalDefinitionsRegistry::class.java)

    const val REGISTRY_KEY = "typescript.external.type.definitions"

    @JvmStatic
    val instance: TypeScriptExternalDefinitionsRegistry
      get() = ApplicationManager.getApplication().getService(TypeScriptExternalDefinitionsRegistry::class.java)

    /**
     * The feature is on unless the registry key is explicitly set to false.
     */
    @JvmStatic
    val isEnabled: Boolean
      get() = Registry.`is`(REGISTRY_KEY, true)

    /**
     * May be null outside test mode when no global directory path is available;
     * getTypingsContainerPath then throws.
     */
    fun getRootDefinitionsDir(): String? =
      if (ApplicationManager.getApplication().isUnitTestMode) testTypingsRootPath else TypeScriptDefinitionFilesDirectory.getGlobalAutoDownloadTypesDirectoryPath()

    fun getTypingsScope(file: VirtualFile): TypeScriptConfigService.IntPredicate? {
      // In unit-test mode with no test root, no file is given a typings scope.
      if (ApplicationManager.getApplication().isUnitTestMode && testTypingsRootPath == null) return null

      val startWith = FileUtil.toCanonicalPath(getRootDefinitionsDir())
      // Matches when the canonical root appears anywhere in the file path, not only as a prefix;
      // the returned predicate accepts every value.
      if (file.path.contains(startWith)) return TypeScriptConfigService.IntPredicate { true }
      return null
    }

    /**
     * Container path is root/getSourcePackageName(name), shared by all versions of one package.
     */
    @JvmStatic
    fun getTypingsContainerPath(typingsPackage: TypeScriptPackageName): String =
      getRootDefinitionsDir()?.let { FileUtil.join(it, getSourcePackageName(typingsPackage.name)) }
      ?: throw RuntimeException("Missing root path")

    /**
     * Null when the package has no version; otherwise container/version, for example
     * container/1.2.0.
     */
    @JvmStatic
    fun getTypingsVersionPath(typingsPackage: TypeScriptPackageName): String? =
      typingsPackage.version?.let { FileUtil.join(getTypingsContainerPath(typingsPackage), it.parsedVersion) }

    /**
     * Full layout is root/getSourcePackageName(P)/V/node_modules/P for package P at version V.
     */
    @JvmStatic
    fun getExactModuleTypingsPath(typingsPackage: TypeScriptPackageName): String? =
      getTypingsVersionPath(typingsPackage)?.let {
        FileUtil.join(it, "node_modules", typingsPackage.name)
      }

    @JvmStatic
    @TestOnly
    var testTypingsRootPath: String? = null
  }

  /**
   * Persisted form: one module element per package, each with its name, version and collected
   * dependency names.
   */
  data class State(
    @XCollection(propertyElementName = "modules")
    var dependencies: Collection<ModuleDependenciesState> = ArrayList()
  )

  @Tag("module")
  data class ModuleDependenciesState(
    @Tag("name")
    var name: String = "",
    @Tag("version")
    var version: String = "",
    @XCollection(propertyElementName = "dependencies", elementName = "dependency")
    var dependencies: Collection<String> = LinkedHashSet()
  )
}
