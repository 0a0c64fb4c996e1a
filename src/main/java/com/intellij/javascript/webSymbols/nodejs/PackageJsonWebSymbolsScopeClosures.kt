/*
 * Builds the function objects that PackageJsonWebSymbolsScopeImpl works with, so that its lookups
 * and changes are set up here and run later, when the scope calls them. The lookup factories
 * return finders and collectors bound to a folder, a Yarn PnP manager or the scope. The change
 * factories return parameterless closures that, once called, remove or add web-types and
 * custom-elements contributions in a scope's PackageJsonContributions and its webTypesScope. Each
 * closure captures the sets, contributions and scope it is given, and reads or changes them only
 * when it is invoked, so the order of the changes is set by the caller.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.webTypes.WebTypesEmbeddedIconLoader
import com.intellij.webSymbols.webTypes.WebTypesFileSystemIconLoader
import com.intellij.webSymbols.webTypes.WebTypesSymbol
import com.intellij.webSymbols.webTypes.json.SourceBase
import com.intellij.webSymbols.webTypes.json.WebTypes
import javax.swing.Icon

// The steps PackageJsonWebSymbolsScopeImpl hands on: package lookups, and the removals and additions an update runs.

internal fun packagesInfoCollector(directDependencies: MutableSet<String>, result: MutableList<VirtualFile>,
                                   scope: PackageJsonWebSymbolsScopeImpl, enabledPackages: Set<String>): (VirtualFile) -> Boolean =
  PackageInfoCollector(directDependencies, result, scope, enabledPackages)

/**
 * The returned object is itself the (String) -> VirtualFile? function, and it carries the manager
 * and the scope for its lookups.
 */
internal fun pnpPackageJsonMapper(yarnPnpManager: YarnPnpManager, scope: PackageJsonWebSymbolsScopeImpl): (String) -> VirtualFile? =
  InstalledPackageJsonFinder(yarnPnpManager, scope)

internal fun VirtualFile.toPackageJsonData(): PackageJsonData = PackageInfoDataMapper(this)

internal fun VirtualFile.packageJsonDataOf(): PackageJsonData = NodeModuleDataMapper(this)

/**
 * Nothing is removed here: the returned closure holds the set and the scope and acts only when it
 * is invoked.
 */
internal fun reconcileRemoval(toRemove: Set<VirtualFile>, scope: PackageJsonWebSymbolsScopeImpl): () -> Unit =
  ReconcileRemover(toRemove, scope)

/** A package's folder in node_modules, by the package's name. */
internal fun modulePackageJsonMapper(nodeModules: VirtualFile): (String) -> VirtualFile? =
  { nodeModules.findFileByRelativePath(it) }

internal fun isValidModulePackageJson(moduleDir: VirtualFile): Boolean = ModuleDirectoryFilter(moduleDir)

internal fun modulePackageJsonFile(moduleDir: VirtualFile): VirtualFile? = ChildPackageJsonFileFinder(moduleDir)

internal fun registeredWithoutWebTypes(entry: Map.Entry<VirtualFile, PackageJsonWebSymbolsScopeImpl.PackageJsonContributions>): Boolean =
  WithoutWebTypesEntryFilter(entry)

internal fun registeredFile(entry: Map.Entry<VirtualFile, PackageJsonWebSymbolsScopeImpl.PackageJsonContributions>): VirtualFile =
  EntryToKeyMapper(entry)

/**
 * The provided web-types are removed from webTypesScope before the field is set to null. A second
 * call therefore finds null and does nothing, and with nothing provided only the null is written.
 */
internal fun removeProvidedWebTypes(contributions: PackageJsonWebSymbolsScopeImpl.PackageJsonContributions,
                                    scope: PackageJsonWebSymbolsScopeImpl): () -> Unit = {
  contributions.providedWebTypes?.let { scope.webTypesScope.removeWebTypes(it) }
  contributions.providedWebTypes = null
}

/** The web-types from a loader are registered with the installed version, package.json as their context. */
internal fun addProvidedWebTypes(contributions: PackageJsonWebSymbolsScopeImpl.PackageJsonContributions,
                                 loadedWebTypes: Pair<PluginDescriptor?, WebTypes>?,
                                 scope: PackageJsonWebSymbolsScopeImpl,
                                 data: PackageJsonData): () -> Unit = {
  loadedWebTypes?.let { (pluginDescriptor, webTypes) ->
    scope.webTypesScope.addWebTypes(pluginDescriptor, webTypes, data.version?.rawVersion, data.packageJsonFile)
    // Recording what was added lets removeProvidedWebTypes later take out exactly these web-types.
    // When nothing was loaded, the field keeps its earlier value.
    contributions.providedWebTypes = webTypes
  }
}

/**
 * Empties the contributions and then the map of package web-types files;
 * packageCustomElementsManifests is not touched here.
 */
internal fun clearPackageWebTypes(contributions: PackageJsonWebSymbolsScopeImpl.PackageJsonContributions): () -> Unit = {
  contributions.clear()
  contributions.packageWebTypes.clear()
}

/**
 * Each call of the returned function makes a new WebTypesJsonContribution, an inner object of
 * scope, for file and the package.json that data names.
 */
internal fun webTypesContributionFactory(scope: PackageJsonWebSymbolsScopeImpl, file: VirtualFile, data: PackageJsonData)
  : (VirtualFile) -> PackageJsonWebSymbolsScopeImpl.WebTypesJsonContribution =
  { scope.WebTypesJsonContribution(file, data.packageJsonFile) }

/**
 * The contribution of each removed map entry is also cleared, so it drops what it added. A file
 * that has no entry gives null and is skipped.
 */
internal fun removeWebTypesContributions(toRemove: Set<VirtualFile>,
                                         contributions: PackageJsonWebSymbolsScopeImpl.PackageJsonContributions): () -> Unit = {
  toRemove.forEach { contributions.packageWebTypes.remove(it)?.clear() }
}

/**
 * Same as webTypesContributionFactory, for a custom-elements manifest.
 */
internal fun manifestContributionFactory(scope: PackageJsonWebSymbolsScopeImpl, file: VirtualFile, data: PackageJsonData)
  : (VirtualFile) -> PackageJsonWebSymbolsScopeImpl.CustomElementsManifestContribution =
  { scope.CustomElementsManifestContribution(file, data.packageJsonFile) }

/**
 * Files without an entry are skipped, and each removed manifest contribution is cleared once it is
 * out of the map.
 */
internal fun removeManifestContributions(toRemove: Set<VirtualFile>,
                                         contributions: PackageJsonWebSymbolsScopeImpl.PackageJsonContributions): () -> Unit = {
  toRemove.forEach { contributions.packageCustomElementsManifests.remove(it)?.clear() }
}

/** The old contribution goes, and the file's stamp is recorded with it. */
internal fun removeStaleContribution(contribution: PackageJsonWebSymbolsScopeImpl.StaticJsonContribution<*>,
                                     modificationStamp: Long): () -> Unit = {
  contribution.clear()
  contribution.modificationStamp = modificationStamp
}

/**
 * When this runs after the closure from removeStaleContribution, the contribution holds just the
 * new content under the recorded stamp.
 */
internal fun <T> addContribution(contribution: PackageJsonWebSymbolsScopeImpl.StaticJsonContribution<T>, newContribution: T): () -> Unit = {
  contribution.add(newContribution)
}

/** Icons of web-types from npm: from the plug-in that ships them, if any. */
internal fun WebTypesEmbeddedIconLoader?.npmIconResolver(): (String) -> Icon? =
  { path -> this?.loadIcon(path) }

/** Icons next to the web-types files first, then from the plug-in that ships them. */
internal fun iconLoaderResolver(fileSystemLoader: WebTypesFileSystemIconLoader, embeddedLoader: WebTypesEmbeddedIconLoader?): (String) -> Icon? =
  { path -> fileSystemLoader.loadIcon(path) ?: embeddedLoader?.loadIcon(path) }

/** A web-types source without a module is looked for in the web-types' own package. */
internal fun sourceSymbolLocationResolver(webTypes: WebTypes, context: List<VirtualFile>): (SourceBase) -> WebTypesSymbol.Location? =
  { source -> PackageJsonSourceLocationResolver.getSymbolLocation(source, webTypes.name, context) }

/** A custom element's declaration in another package; one in the package's own files ("./") has no location here. */
internal fun customElementsSymbolResolver(): (String, String) -> WebTypesSymbol.Location? =
  { module, symbol -> if (module.startsWith("./")) null else WebTypesSymbol.ModuleExport(module, symbol) }
