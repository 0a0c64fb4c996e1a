/*
 * Builds and maintains the web symbols contributed by npm packages visible from one package.json,
 * and merges a Web Types scope with a Custom Elements Manifest scope whose query results are
 * concatenated. A caller first reads packagesInfo, which walks up from the package.json and adds
 * Yarn PnP packages. It then passes that to reconcile, which compares it with the registered
 * state. reconcile returns an UpdatesList of deferred removal and addition actions, which take
 * effect when runUpdates executes them, removals first, and bumps the modification count.
 * Per-package state lives in PackageJsonContributions, and each file-backed contribution re-reads
 * its JSON only when the file's modification stamp changes.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.javascript.webSymbols.JSSymbolResolver
import com.intellij.javascript.webSymbols.types.TypeScriptSymbolTypeSupport
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.model.Pointer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.SmartList
import com.intellij.util.containers.MultiMap
import com.intellij.util.containers.Stack
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem
import com.intellij.webSymbols.context.WebSymbolsContextKindRules
import com.intellij.webSymbols.customElements.CustomElementsManifestScopeBase
import com.intellij.webSymbols.customElements.json.CustomElementsManifest
import com.intellij.webSymbols.customElements.readCustomElementsManifest
import com.intellij.webSymbols.impl.StaticWebSymbolsScope
import com.intellij.webSymbols.query.WebSymbolNameConversionRulesProvider
import com.intellij.webSymbols.query.WebSymbolsCodeCompletionQueryParams
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams
import com.intellij.webSymbols.webTypes.WebTypesEmbeddedDefinitionsLoader
import com.intellij.webSymbols.webTypes.WebTypesEmbeddedIconLoader
import com.intellij.webSymbols.webTypes.WebTypesFileSystemIconLoader
import com.intellij.webSymbols.webTypes.WebTypesScopeBase
import com.intellij.webSymbols.webTypes.WebTypesSymbol
import com.intellij.webSymbols.webTypes.WebTypesSymbolTypeSupportFactory
import com.intellij.webSymbols.webTypes.json.SourceBase
import com.intellij.webSymbols.webTypes.json.WebTypes
import com.intellij.webSymbols.webTypes.readWebTypes

import java.io.InputStream

/**
 * Results from the two sub-scopes are concatenated with web types first, while context rules and
 * name conversion come only from the Web Types scope; pointerProvider supplies whatever
 * createPointer returns.
 */
class PackageJsonWebSymbolsScopeImpl(
  private val project: Project,
  internal val packageJson: VirtualFile,
  private val pointerProvider: () -> Pointer<PackageJsonWebSymbolsScopeImpl>,
) : StaticWebSymbolsScope {

  /**
   * Raised by one each time a non-empty UpdatesList runs, so that updates applied here change the
   * combined count.
   */
  private var modCount: Long = 0

  /**
   * Sum of three counters, so a change in either sub-scope or a run of updates changes the total.
   */
  override fun getModificationCount(): Long =
    modCount + webTypesScope.getModificationCount() + customElementsManifestScope.getModificationCount()

  internal val webTypesScope = PackageJsonWebTypesScope(project)

  private val customElementsManifestScope = PackageJsonCustomElementsManifestScope(project)

  /**
   * Keyed by the package.json file of each package that contributes symbols; entries are added
   * directly during reconcile, while their removal is scheduled through the UpdatesList.
   */
  internal val registeredContributions: MutableMap<VirtualFile, PackageJsonContributions> = mutableMapOf()

  /**
   * package.json files of packages found without any contribution; reconcile replaces the whole
   * set through a scheduled addition, and nodeModulesWithoutWebTypes reads it.
   */
  private var modulesWithoutContributions: Set<VirtualFile> = setOf()

  /**
   * Matches from both sub-scopes, web types first; duplicates across them are not merged.
   */
  override fun getMatchingSymbols(qualifiedName: WebSymbolQualifiedName,
                                  params: WebSymbolsNameMatchQueryParams,
                                  scope: Stack<WebSymbolsScope>): List<WebSymbol> =
    webTypesScope.getMatchingSymbols(qualifiedName, params, scope) +
    customElementsManifestScope.getMatchingSymbols(qualifiedName, params, scope)

  override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind,
                          params: WebSymbolsListSymbolsQueryParams,
                          scope: Stack<WebSymbolsScope>): List<WebSymbolsScope> =
    webTypesScope.getSymbols(qualifiedKind, params, scope) +
    customElementsManifestScope.getSymbols(qualifiedKind, params, scope)

  override fun getCodeCompletions(qualifiedName: WebSymbolQualifiedName,
                                  params: WebSymbolsCodeCompletionQueryParams,
                                  scope: Stack<WebSymbolsScope>): List<WebSymbolCodeCompletionItem> =
    webTypesScope.getCodeCompletions(qualifiedName, params, scope) +
    customElementsManifestScope.getCodeCompletions(qualifiedName, params, scope)

  override fun getContextRules(): MultiMap<String, WebSymbolsContextKindRules> =
    webTypesScope.getContextRules()

  override fun getNameConversionRulesProvider(framework: String): WebSymbolNameConversionRulesProvider =
    webTypesScope.getNameConversionRulesProvider(framework)

  override fun createPointer(): Pointer<PackageJsonWebSymbolsScopeImpl> =
    pointerProvider()

  /**
   * Computed anew on every access. Starts with this package.json, and the collector used while
   * processing package.json files upward from it fills directDependencies and result. Under Yarn
   * PnP it also maps every enabled package and direct dependency name, each once, to its
   * package.json through the PnP manager, dropping names it cannot map.
   */
  internal val packagesInfo: PackagesInfo get() {
    val enabledPackages = getAllEnabledPackages()
    val result = mutableListOf(packageJson)
    val yarnPnpManager = YarnPnpManager.getInstance(project)
    val directDependencies = mutableSetOf<String>()
    PackageJsonUtil.processUpPackageJsonFilesInAllScope(packageJson,
                                                        packagesInfoCollector(directDependencies, result, this, enabledPackages))
    if (yarnPnpManager.isUnderPnp(packageJson)) {
      (enabledPackages.asSequence() + directDependencies)
        .distinct()
        .mapNotNull(pnpPackageJsonMapper(yarnPnpManager, this))
        .toCollection(result)
    }
    // Each collected file becomes PackageJsonData, with this scope's own package.json first in the
    // list.
    return PackagesInfo(directDependencies, result.asSequence().map { it.toPackageJsonData() }.toList())
  }

  /**
   * Returns the changes to apply; they only take effect once runUpdates is called on the result.
   * Packages are split into those that contribute (enabled by name, listing web-types files, or
   * naming a non-blank customElements path) and the rest, whose package.json files are remembered
   * for nodeModulesWithoutWebTypes.
   */
  internal fun reconcile(packagesInfo: PackagesInfo): UpdatesList {
    val updatesList = UpdatesList()
    val enabledPackages = getAllEnabledPackages()

    // Keeps only the first entry for each package name in jsonData order, while entries with a
    // null name always pass; two package.json files both named "lit" yield only the first.
    val names = mutableSetOf<String?>()
    val (packagesWithContributions, modulesWithoutContributions) = packagesInfo.jsonData
      .filter { data -> data.name == null || names.add(data.name) }
      .partition { data ->
        enabledPackages.contains(data.name)
        || data.webTypes.isNotEmpty()
        || data.customElements != null && data.customElements!!.isNotBlank()
      }
      .let {
        Pair(it.first, it.second.mapTo(HashSet()) { data -> data.packageJsonFile })
      }
    // Set equality: when the set is unchanged, no action is added for it.
    if (modulesWithoutContributions != this.modulesWithoutContributions) {
      updatesList.scheduleAddition {
        this.modulesWithoutContributions = modulesWithoutContributions
      }
    }

    // Starts as every registered package.json; each one still contributing is crossed off below,
    // and whatever is left is scheduled for removal.
    val toRemove = registeredContributions.keys.toMutableSet()
    val pkgNames = packagesWithContributions.mapNotNullTo(HashSet()) { it.name }

    for (data in packagesWithContributions) {
      val jsonFile = data.packageJsonFile
      toRemove.remove(jsonFile)
      // A new PackageJsonContributions is put into the map at once, but the symbol changes that
      // refresh finds are only queued in updatesList.
      registeredContributions
        .computeIfAbsent(jsonFile) { PackageJsonContributions() }
        .refresh(data, updatesList)
    }
    if (toRemove.isNotEmpty()) {
      updatesList.scheduleRemoval(reconcileRemoval(toRemove, this))
    }

    // pkgNames lists contributing packages by name, so the Web Types scope can drop or skip
    // embedded or npm-loaded definitions for packages already handled here.
    webTypesScope.reconcileEmbeddedWebTypes(packagesInfo.directDependencies, pkgNames, updatesList)
    return updatesList
  }

  /**
   * Union of the packages that have Web Types enabled by the npm loader and by the embedded
   * definitions loader for this project.
   */
  private fun getAllEnabledPackages(): Set<String> {
    val result = mutableSetOf<String>()
    for (pkgName in (WebTypesNpmLoader.getWebTypesEnabledPackages().asSequence()
                      + WebTypesEmbeddedDefinitionsLoader.getWebTypesEnabledPackages(project))) {
      result.add(pkgName)
      // A scoped package also enables its scope
      if (pkgName.startsWith('@')) {
        // For "@vue/compiler-sfc" this adds "@vue".
        result.add(pkgName.takeWhile { it != '/' })
      }
    }
    return result
  }

  /**
   * Yields an empty sequence when no node_modules directory is found for the given package.json.
   * Otherwise it looks up each enabled package and each dependency declared in that package.json
   * under node_modules, and keeps the package.json files the helper functions accept.
   */
  internal fun getAllModulesPackageJsons(packageJson: VirtualFile,
                                         enabledPackages: Set<String>): Sequence<VirtualFile> {
    val nodeModules = NodeModuleUtil.findNodeModulesByPackageJson(packageJson)
                      ?: return sequenceOf()
    val allDependencies = PackageJsonData.getOrCreate(packageJson).allDependencies

    return (enabledPackages
            + allDependencies).asSequence()
      .mapNotNull(modulePackageJsonMapper(nodeModules))
      .filter(::isValidModulePackageJson)
      .mapNotNull(::modulePackageJsonFile)
  }

  /**
   * Computed on every access. Combines packages without contributions with registered packages for
   * which registeredWithoutWebTypes holds, drops this scope's own package.json and returns each as
   * PackageJsonData.
   */
  val nodeModulesWithoutWebTypes: List<PackageJsonData> get() =
    (modulesWithoutContributions.asSequence()
     + registeredContributions.asSequence()
       .filter { registeredWithoutWebTypes(it) }
       .map { registeredFile(it) })
      .filter { it != packageJson }
      .map { it.packageJsonDataOf() }
      .toList()

  /**
   * Collects actions instead of applying them at once, so reconcile can work out all changes
   * first; as an inner class, it bumps the enclosing scope's modCount when run.
   */
  inner class UpdatesList {

    private val removals = SmartList<() -> Unit>()
    private val additions = SmartList<() -> Unit>()

    fun scheduleRemoval(action: () -> Unit) {
      removals.add(action)
    }

    fun scheduleAddition(action: () -> Unit) {
      additions.add(action)
    }

    fun isNotEmpty(): Boolean = removals.isNotEmpty() || additions.isNotEmpty()

    // Removals run before additions, so when a contribution is replaced, the old one is taken out
    // before the new one is registered. An empty list does nothing and leaves modCount unchanged.
    fun runUpdates() {
      if (isNotEmpty()) {
        modCount++
        removals.forEach { it() }
        additions.forEach { it() }
      }
    }

  }

  /**
   * Result of packagesInfo: names of direct dependencies and the data of every collected
   * package.json.
   */
  data class PackagesInfo(
    val directDependencies: Set<String>,
    val jsonData: List<PackageJsonData>
  )

  /**
   * Tracks what one package contributes: Web Types read from files listed in its package.json, Web
   * Types supplied by the npm or embedded loaders, and Custom Elements Manifests.
   */
  inner class PackageJsonContributions {

    internal val packageWebTypes: MutableMap<VirtualFile, WebTypesJsonContribution> = mutableMapOf()
    internal val packageCustomElementsManifests: MutableMap<VirtualFile, CustomElementsManifestContribution> = mutableMapOf()
    /**
     * Web Types from the npm or embedded loader; each fresh load is compared with it to decide
     * whether to replace it.
     */
    var providedWebTypes: WebTypes? = null

    fun hasWebTypes() = packageWebTypes.isNotEmpty() || providedWebTypes != null

    /**
     * Unregisters each web-types file contribution but keeps the map entries.
     */
    fun clear() {
      packageWebTypes.forEach { (_, contribution) -> contribution.clear() }
    }

    /**
     * Uses one source per package. When no listed web-types file resolves, provided definitions
     * are loaded and file contributions are dropped; the custom elements manifest is used only if
     * no provided definitions were found. Otherwise the listed files are refreshed one by one, and
     * files no longer listed are scheduled for removal.
     */
    fun refresh(data: PackageJsonData, updatesList: UpdatesList) {
      val allWebTypesJsons = loadWebTypesList(data)
      if (allWebTypesJsons.isEmpty()) {
        // Packages other than "vue" try the npm loader first, paired with a null plugin descriptor
        // so the result has the same shape as the embedded loader's. "vue", and packages the npm
        // loader has nothing for, go to the embedded loader. A null name loads nothing.
        val loadedWebTypes = data.name
          ?.let { name ->
            (if (name != "vue")
              WebTypesNpmLoader.forPackage(name, data.version)?.let {
                null to it
              }
            else null)
            ?: WebTypesEmbeddedDefinitionsLoader.forPackage(project, name, data.version)
          }
        // Compares only the Web Types, not the descriptor; when they differ, the old provided
        // definitions are removed and the new pair, possibly null, is added in the same list.
        if (loadedWebTypes?.second != providedWebTypes) {
          updatesList.scheduleRemoval(removeProvidedWebTypes(this, this@PackageJsonWebSymbolsScopeImpl))
          updatesList.scheduleAddition(addProvidedWebTypes(this, loadedWebTypes, this@PackageJsonWebSymbolsScopeImpl, data))
        }
        if (packageWebTypes.isNotEmpty()) {
          updatesList.scheduleRemoval(clearPackageWebTypes(this))
        }
        if (loadedWebTypes == null) {
          val toRemove = packageCustomElementsManifests.keys.toMutableSet()
          // The customElements path is resolved against the package.json directory; a path that
          // does not resolve leaves the manifest set empty, so any earlier manifests are scheduled
          // for removal.
          val customElementsManifestFile = data.customElements?.let {
            data.packageJsonFile.parent?.findFileByRelativePath(it)
          }
          if (customElementsManifestFile != null) {
            packageCustomElementsManifests
              .computeIfAbsent(customElementsManifestFile,
                               manifestContributionFactory(this@PackageJsonWebSymbolsScopeImpl, customElementsManifestFile, data))
              .refresh(updatesList)
            toRemove.remove(customElementsManifestFile)
          }
          if (toRemove.isNotEmpty()) {
            updatesList.scheduleRemoval(removeManifestContributions(toRemove, this))
          }
        }
      }
      else {
        // Every tracked file starts as a removal candidate until it is found among the newly
        // listed files.
        val toRemove = packageWebTypes.keys.toMutableSet()
        for (webTypesFile in allWebTypesJsons) {
          packageWebTypes
            .computeIfAbsent(webTypesFile,
                             webTypesContributionFactory(this@PackageJsonWebSymbolsScopeImpl, webTypesFile, data))
            .refresh(updatesList)
          toRemove.remove(webTypesFile)
        }
        if (toRemove.isNotEmpty()) {
          updatesList.scheduleRemoval(removeWebTypesContributions(toRemove, this))
        }
      }
    }

    /**
     * Paths are resolved relative to the package.json directory; paths that do not resolve are
     * dropped, and duplicates collapse in the set.
     */
    private fun loadWebTypesList(data: PackageJsonData): Set<VirtualFile> =
      data.webTypes
        .mapNotNull { data.packageJsonFile.parent?.findFileByRelativePath(it) }
        .toSet()

  }

  /**
   * One JSON file whose parsed content is registered into a scope; subclasses supply parsing and
   * how to register and remove the result. packageJson is the owning package's file, passed on as
   * context.
   */
  internal abstract inner class StaticJsonContribution<T>(val file: VirtualFile,
                                                          val packageJson: VirtualFile) {

    /**
     * -1 marks a file not read yet, so the first refresh reads it.
     */
    var modificationStamp = -1L

    private var contribution: T? = null

    protected abstract fun register(contribution: T)
    protected abstract fun remove(contribution: T)
    protected abstract fun read(inputStream: InputStream): T

    fun clear() {
      contribution?.let {
        remove(it)
        contribution = null
      }
    }

    internal fun add(newContribution: T) {
      // register runs before the field is set, so the field only holds a contribution whose
      // registration did not throw.
      contribution = newContribution.also { register(it) }
    }

    /**
     * Does nothing while the file's stamp matches the last applied one. Otherwise it reads the
     * file now but defers changing the scope: the old contribution, if any, is scheduled for
     * removal and the new one for addition. A read that throws is logged and treated as no
     * content, so a broken file removes the previous contribution without adding anything.
     */
    fun refresh(updatesList: UpdatesList) {
      if (file.modificationStamp != modificationStamp) {
        ProgressManager.checkCanceled()
        // The stamp is taken before reading; if the file changes during the read, the next refresh
        // sees a newer stamp and reads again.
        val modificationStampToApply = file.modificationStamp
        val contributionToAdd =
          try {
            read(file.inputStream)
          }
          catch (e: Exception) {
            LOG.warn(e)
            null
          }
        // With nothing registered and nothing read there is nothing to schedule, so the stamp is
        // stored right away; otherwise it is handed to the scheduled removal.
        if (contribution == null && contributionToAdd == null) {
          modificationStamp = modificationStampToApply
        }
        else {
          updatesList.scheduleRemoval(removeStaleContribution(this, modificationStampToApply))
        }
        if (contributionToAdd != null) {
          updatesList.scheduleAddition(addContribution(this, contributionToAdd))
        }
      }
    }

  }

  /**
   * Registers web types with no plugin descriptor and no forced version, using the web-types file
   * and its package.json as context files.
   */
  internal inner class WebTypesJsonContribution(file: VirtualFile,
                                                packageJson: VirtualFile) : StaticJsonContribution<WebTypes>(file, packageJson) {
    override fun remove(contribution: WebTypes) {
      webTypesScope.removeWebTypes(contribution)
    }

    override fun register(contribution: WebTypes) {
      webTypesScope.addWebTypes(null, contribution, null, file, packageJson)
    }

    override fun read(inputStream: InputStream): WebTypes =
      readWebTypes(inputStream)
  }

  /**
   * Registers a manifest under the package name and raw version read from the owning package.json
   * at registration time; a package.json without a name registers nothing.
   */
  internal inner class CustomElementsManifestContribution(file: VirtualFile,
                                                          packageJson: VirtualFile) : StaticJsonContribution<CustomElementsManifest>(file, packageJson) {
    override fun remove(contribution: CustomElementsManifest) {
      customElementsManifestScope.removeCustomElementsManifest(contribution)
    }

    override fun register(contribution: CustomElementsManifest) {
      val data = PackageJsonData.getOrCreate(packageJson)
      if (data.name != null) {
        customElementsManifestScope.addCustomElementsManifest(
          data.name!!,
          data.version?.rawVersion,
          contribution,
          file, packageJson)
      }
    }

    override fun read(inputStream: InputStream): CustomElementsManifest =
      readCustomElementsManifest(inputStream)
  }

  /**
   * Web Types scope for package contributions; besides definitions from files, it keeps at most
   * one set of embedded or npm-loaded definitions per package name.
   */
  class PackageJsonWebTypesScope(private val project: Project) : WebTypesScopeBase() {

    /**
     * Keyed by package name; an entry is added just before its definitions are registered and
     * removed just before they are unregistered.
     */
    private val embeddedOrNpmWebTypes: MutableMap<String, WebTypes> = mutableMapOf()

    override fun createPointer(): Pointer<PackageJsonWebTypesScope> =
      Pointer.hardPointer(this)

    /**
     * Widens the inherited method to public so contributions and scheduled actions in the outer
     * class can call it.
     */
    public override fun removeWebTypes(webTypes: WebTypes) {
      super.removeWebTypes(webTypes)
    }

    /**
     * For each enabled package, decides between removing and adding embedded or npm definitions.
     * They are wanted only when the package is a direct dependency or enabled by default and is
     * not among loadedPackages. Example: "foo" as a direct dependency, absent from loadedPackages
     * and not yet loaded, gets an addition; once "foo" appears in loadedPackages, a later call
     * schedules its removal.
     */
    fun reconcileEmbeddedWebTypes(directDependencies: Set<String>, loadedPackages: Set<String>, updatesList: UpdatesList) {
      val enabledByDefault = WebTypesEmbeddedDefinitionsLoader.getPackagesEnabledByDefault(project)
      for (pkg in (WebTypesEmbeddedDefinitionsLoader.getWebTypesEnabledPackages(project)
                  + WebTypesNpmLoader.getWebTypesEnabledPackages())) {
        val loadedFromFile = loadedPackages.contains(pkg)
        val loadedAsEmbeddedOrNpm = embeddedOrNpmWebTypes.containsKey(pkg)
        val dontLoadAsEmbeddedOrNpm = !directDependencies.contains(pkg)
                                      && !enabledByDefault.containsKey(pkg)
        // Removes the definitions if they are loaded but the package now contributes on its own or
        // is no longer wanted.
        if (loadedAsEmbeddedOrNpm && (loadedFromFile || dontLoadAsEmbeddedOrNpm)) {
          updatesList.scheduleRemoval {
            embeddedOrNpmWebTypes.remove(pkg)?.let { removeWebTypes(it) }
          }
        }
        else if (!loadedAsEmbeddedOrNpm && !loadedFromFile && !dontLoadAsEmbeddedOrNpm) {
          updatesList.scheduleAddition {
            // Unlike PackageJsonContributions.refresh, this tries the embedded loader first and
            // passes no version; if neither loader has the package, the action ends without
            // changes.
            val (pd, webTypes) = WebTypesEmbeddedDefinitionsLoader.forPackage(project, pkg, null)
                                 ?: WebTypesNpmLoader.forPackage(pkg, null)?.let { null to it }
                                 ?: return@scheduleAddition
            embeddedOrNpmWebTypes[pkg] = webTypes
            addWebTypes(webTypes,
                        WebTypesJsonOriginImpl(
                          webTypes,
                          WebTypesSymbolTypeSupportFactory.get(webTypes, project),
                          iconLoaderResolver = pd?.let { WebTypesEmbeddedIconLoader(it) }.npmIconResolver(),
                          apiVersion = null))
          }
        }
      }
    }

    /**
     * Builds the origin for file-based Web Types. Type support, source symbol lookup and
     * file-system icon loading are tied to the context files, an embedded icon loader is added
     * only when a descriptor is given, and forceVersion overrides the version declared in the Web
     * Types.
     */
    fun addWebTypes(pluginDescriptor: PluginDescriptor?, webTypes: WebTypes, forceVersion: String? = null, vararg contextFiles: VirtualFile) {
      val context = contextFiles.toList()
      addWebTypes(webTypes, WebTypesJsonOriginImpl(
        webTypes,
        WebTypesSymbolTypeSupportFactory.get(webTypes, project, context),
        sourceSymbolLocationResolver = createSourceSymbolLocationResolver(webTypes, context),
        qualifiedNamesForSourceSymbolsResolver = createSourceSymbolResolver(context),
        iconLoaderResolver = iconLoaderResolver(
          WebTypesFileSystemIconLoader(context),
          pluginDescriptor?.let { WebTypesEmbeddedIconLoader(it) }),
        apiVersion = forceVersion ?: webTypes.version
      ))
    }

    /**
     * Resolution of a source symbol is cached on the given holder through CachedValuesManager, so
     * repeated lookups for the same holder reuse the result until it is invalidated.
     */
    private fun createSourceSymbolResolver(context: List<VirtualFile>): (WebTypesSymbol.Location, UserDataHolderEx) -> PsiElement? =
      { location: WebTypesSymbol.Location, cacheHolder: UserDataHolderEx ->
        CachedValuesManager.getManager(project).getCachedValue(cacheHolder) {
          JSSymbolResolver.resolveSymbol(location, project, context)
        }
      }

    private fun createSourceSymbolLocationResolver(webTypes: WebTypes,
                                                   context: List<VirtualFile>): (SourceBase) -> WebTypesSymbol.Location? =
      sourceSymbolLocationResolver(webTypes, context)

  }

  /**
   * Custom Elements Manifest scope that records each manifest with its library name, version and
   * TypeScript type support bound to the context files.
   */
  class PackageJsonCustomElementsManifestScope(private val project: Project) : CustomElementsManifestScopeBase() {

    /**
     * A hard pointer always dereferences to this same instance.
     */
    override fun createPointer(): Pointer<PackageJsonCustomElementsManifestScope> =
      Pointer.hardPointer(this)

    public override fun removeCustomElementsManifest(manifest: CustomElementsManifest) {
      super.removeCustomElementsManifest(manifest)
    }

    fun addCustomElementsManifest(library: String, version: String?, manifest: CustomElementsManifest, vararg contextFiles: VirtualFile) {
      val context = contextFiles.toList()
      addCustomElementsManifest(manifest, CustomElementsManifestJsonOriginImpl(
        library,
        version,
        TypeScriptSymbolTypeSupport(project, context, library),
        customElementsSymbolResolver(),
      ))
    }

  }

  companion object {

    /**
     * Used to log failures to read contribution files.
     */
    private val LOG = Logger.getInstance(PackageJsonWebSymbolsScopeImpl::class.java)

  }
}
