/*
 * Maps a line in an original source file to locations in generated scripts by reading source maps.
 * The public getRawLocations overloads all funnel into a private one, which first picks the
 * candidate source URLs, sometimes swapping them for webpack-scheme URLs taken from the maps. It
 * then gathers line mappings either from one given map tied to a script or script URL, or from the
 * preloaded maps plus each VM script's own map. GeneratedLocationsCollector turns the gathered
 * entries into the returned locations. Source file resolvers are built lazily, so the
 * FileUrlMapper extensions are asked only when the lazy value is first read.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.hasWebpackScheme
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.javascript.debugger.FileUrlMapper
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceFileResolver
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * Takes the file and line from the position and keeps the column at its default of -1.
 */
fun getRawLocations(
  debugProcess: JavaScriptDebugProcess<*>,
  vm: Vm?,
  sourcePosition: XSourcePosition,
  map: SourceMap? = null,
  script: Script? = null,
  scriptUrl: Url? = null
): List<Location> {
  return getRawLocations(debugProcess,
                         vm,
                         sourcePosition.file,
                         sourcePosition.line,
                         map,
                         script,
                         scriptUrl)
}

/**
 * Fills in the project and the preloaded maps from the debug process.
 */
fun getRawLocations(debugProcess: JavaScriptDebugProcess<*>,
                    vm: Vm?,
                    sourceFile: VirtualFile,
                    sourceLine: Int,
                    map: SourceMap? = null,
                    script: Script? = null,
                    scriptUrl: Url? = null,
                    sourceColumn: Int = -1): List<Location> {
  return getRawLocations(debugProcess,
                         debugProcess.session.project,
                         vm,
                         debugProcess.preloadedSourceMaps,
                         sourceFile,
                         sourceLine,
                         map,
                         script,
                         scriptUrl,
                         sourceColumn)
}

/**
 * With no debug process, line mappings come only from preloaded maps unless a map and scriptUrl
 * are given. Script is always null here, so a given map is used only together with scriptUrl.
 */
fun getRawLocations(project: Project,
                    preloadedSourceMaps: PreloadedSourceMapList,
                    sourceFile: VirtualFile,
                    sourceLine: Int,
                    map: SourceMap? = null,
                    scriptUrl: Url? = null,
                    sourceColumn: Int = -1): List<Location> {
  return getRawLocations(null, project, null, preloadedSourceMaps, sourceFile, sourceLine, map, null, scriptUrl, sourceColumn)
}

private fun getRawLocations(debugProcess: JavaScriptDebugProcess<*>?,
                            project: Project,
                            vm: Vm?,
                            preloadedSourceMaps: PreloadedSourceMapList,
                            sourceFile: VirtualFile,
                            sourceLine: Int,
                            map: SourceMap? = null,
                            script: Script? = null,
                            scriptUrl: Url? = null,
                            sourceColumn: Int = -1): List<Location> {
  val generatedLocationsCollector = GeneratedLocationsCollector(sourceColumn)
  // With a debug process, the candidate URLs are the remote URLs its finder reports. Otherwise the
  // only candidate is the file's own URL. The map URLs checked for webpack schemes are the given
  // map's sources, or the sources of every preloaded map.
  val sourceUrl = replaceWebpackUrls(debugProcess?.finder?.getRemoteUrls(sourceFile) ?: listOf(Urls.newFromVirtualFile(sourceFile)),
                                     map?.sources?.toList()
                                     ?: preloadedSourceMaps.getAllMaps().flatMap { it.sources.asList() },
                                     sourceFile,
                                     project)

  // Because && binds tighter than ||, a given map is ignored unless there is also a script or
  // script URL to attach its entries to.
  if (map == null || script == null && scriptUrl == null) {
    if (debugProcess != null) {
      generatedLocationsCollector.addAll(getMappingsInLine(debugProcess, vm, sourceUrl, sourceFile, sourceLine))
    }
    else {
      // Without a debug process, source lookup is always limited to the local file system.
      generatedLocationsCollector.addAll(getPreloadedMappingsInLine(preloadedSourceMaps, project, sourceUrl, sourceFile, sourceLine, true))
    }
  }
  else {
    // Passes false when no debug process exists, which is the opposite of the preloaded-only path
    // above.
    val localFileUrlOnly = debugProcess?.isFilesOnlyInLocalFileSystem ?: false
    for (url in sourceUrl) {
      val mappings = map.getSourceMappingsInLine(url, sourceLine, sourceFile, createResolver(project, sourceFile), localFileUrlOnly)
      // The script wins when both are given. The branch condition ensures scriptUrl is non-null
      // whenever script is null.
      generatedLocationsCollector.add((if (script != null) ScriptMappingEntriesInLine(mappings, script) else ScriptMappingEntriesInLine(mappings, scriptUrl!!)))
    }
  }
  return generatedLocationsCollector.getLocations(vm)
}

fun replaceWebpackUrls(sourceUrls: List<Url>,
                       mapUrls: List<Url>,
                       sourceFile: VirtualFile,
                       project: Project): List<Url> {
  // The url path must end with the relative location and have no letters or digits before it
  fun isSuitableWebpackUrl(url: Url, relativeLocation: String): Boolean {
    val path = url.path
    val index = path.indexOf(relativeLocation)
    // The first occurrence must end exactly at the path's end, carry no query parameters, and have
    // no letters or digits before it. For example, with relativeLocation "src/app.ts", the path
    // "/./src/app.ts" passes, but "/lib/src/app.ts" fails on "lib".
    return index >= 0 && (index + relativeLocation.length) == url.path.length && url.parameters == null
           && !path.substring(0, index).any { it.isLetterOrDigit() }
  }

  // Rewriting happens only when the maps use the webpack scheme and none of the source URLs do.
  if (mapUrls.any { it.hasWebpackScheme() } && sourceUrls.none { it.hasWebpackScheme() }) {
    // A disposed project yields no content root, so the original source URLs are returned.
    val sourceFileContentRoot = runReadAction {
      if (project.isDisposed) null else ProjectFileIndex.getInstance(project).getContentRootForFile(sourceFile, false)
    }

    if (sourceFileContentRoot != null) {
      val relativeLocation = VfsUtil.getRelativeLocation(sourceFile, sourceFileContentRoot)

      if (relativeLocation != null) {
        val urls = mapUrls.filter { isSuitableWebpackUrl(it, relativeLocation) }
        // If no map URL matches, the code falls through and returns the original source URLs.
        if (urls.isNotEmpty()) {
          return urls
        }
      }
    }
  }
  return sourceUrls
}

fun getMappingsInLine(debugProcess: JavaScriptDebugProcess<*>,
                      vm: Vm?,
                      sourceUrls: List<Url>,
                      sourceFile: VirtualFile,
                      sourceLine: Int): Iterable<ScriptMappingEntriesInLine> {
  val result = ArrayList<ScriptMappingEntriesInLine>()

  val preloadedSourceMaps = debugProcess.preloadedSourceMaps
  val localFileUrlOnly = debugProcess.isFilesOnlyInLocalFileSystem
  val project = debugProcess.session.project
  // Preloaded maps are read first. The script loop below skips any map already in the preloaded
  // list, so its entries are not added twice.
  result.addAll(getPreloadedMappingsInLine(preloadedSourceMaps, project, sourceUrls, sourceFile, sourceLine, localFileUrlOnly))

  val resolver = createResolver(project, sourceFile)

  // If neither the given VM nor the process has a VM, only the preloaded mappings are returned.
  val activeOrMainVm = vm ?: debugProcess.activeOrMainVm
  activeOrMainVm?.scriptManager?.forEachScript(fun(script: Script): Boolean {
    val map = script.sourceMap
    if (map != null && !preloadedSourceMaps.containsMap(map)) {
      for (url in sourceUrls) {
        result.add(ScriptMappingEntriesInLine(map.getSourceMappingsInLine(url, sourceLine, sourceFile, resolver, localFileUrlOnly), script))
      }
    }
    return true
  })

  return result
}

fun getPreloadedMappingsInLine(preloadedSourceMaps: PreloadedSourceMapList,
                               project: Project,
                               sourceUrls: List<Url>,
                               sourceFile: VirtualFile,
                               sourceLine: Int,
                               isFilesOnlyInLocalFileSystem: Boolean): Iterable<ScriptMappingEntriesInLine> {
  val resolver = createResolver(project, sourceFile)
  val result = ArrayList<ScriptMappingEntriesInLine>()
  preloadedSourceMaps.process { scriptEntries ->
    for (sourceUrl in sourceUrls) {
      val sourceIndex = scriptEntries.value.findSourceIndex(sourceUrl, sourceFile, resolver, isFilesOnlyInLocalFileSystem)
      // A negative index means this map has no matching source, so nothing is added for this URL.
      if (sourceIndex >= 0) {
        result.add(ScriptMappingEntriesInLine(scriptEntries.value.getSourceMappingsInLine(sourceIndex, sourceLine), scriptEntries.key))
      }
    }
  }
  return result
}

/**
 * The lazy value is not synchronized. It yields the first non-null resolver in extension order, or
 * null if no extension provides one.
 */
fun createResolver(project: Project, sourceFile: VirtualFile): Lazy<SourceFileResolver?> = lazy(LazyThreadSafetyMode.NONE) {
  for (fileUrlMapper in FileUrlMapper.EP_NAME.extensions) {
    val resolver = fileUrlMapper.createSourceResolver(sourceFile, project)
    if (resolver != null) {
      return@lazy resolver
    }
  }
  return@lazy null
}

fun findMapping(sourceMap: SourceMap, line: Int, column: Int): MappingEntry? {
  val generatedColumn = if (column == -1) 0 else column
  return sourceMap.generatedMappings.get(line, generatedColumn) ?: sourceMap.generatedMappings.get(line - 1, generatedColumn)
}
