package com.intellij.javascript.debugger.sourcemap

import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.SourceMap
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * Source maps found before their scripts are loaded (in the project's output folders, or served by the built-in server), keyed by
 * the URL of the script they belong to.
 */
class PreloadedSourceMapList {
  private val scriptUrlToMap = ConcurrentHashMap<Url, SourceMap>()
  private val mapUrlToScriptUrl = ConcurrentHashMap<Url, Url>()

  /** The path of a script relative to the folder its map was collected from, for scripts collected from folders. */
  val scriptUrlToRelativePath: MutableMap<Url, String> = ConcurrentHashMap()

  /** Files the maps were read from. */
  val mapFiles: MutableSet<Path> = ConcurrentHashMap.newKeySet()

  fun add(mapUrl: Url, map: SourceMap, scriptUrl: Url, scriptRelativePath: String? = null, mapFile: Path? = null) {
    scriptUrlToMap[scriptUrl] = map
    mapUrlToScriptUrl[mapUrl] = scriptUrl
    if (scriptRelativePath != null) {
      scriptUrlToRelativePath[scriptUrl] = scriptRelativePath
    }
    if (mapFile != null) {
      mapFiles.add(mapFile)
    }
  }

  fun get(scriptUrl: Url): SourceMap? = scriptUrlToMap[scriptUrl]

  fun containsScript(scriptUrl: Url): Boolean = scriptUrlToMap.containsKey(scriptUrl)

  fun containsMap(map: SourceMap): Boolean = scriptUrlToMap.values.any { it === map }

  fun getAllMaps(): Collection<SourceMap> = scriptUrlToMap.values

  /** Calls the processor with each script URL and its map. */
  fun process(processor: (Map.Entry<Url, SourceMap>) -> Unit) {
    for (entry in scriptUrlToMap.entries) {
      processor(entry)
    }
  }

  fun isEmpty(): Boolean = scriptUrlToMap.isEmpty()
}
