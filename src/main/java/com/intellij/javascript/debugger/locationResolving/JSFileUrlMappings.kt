package com.intellij.javascript.debugger.locationResolving

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import org.jetbrains.debugger.Script

/** Remembers which file was found for which script URL, so a URL is searched for once while the files stay unchanged. */
class JSFileUrlMappings {
  private val storage = FileUrlMappingsStorage()

  /**
   * The file remembered for the URL if it was found at least as well as a search now would (by name only when [findByName]),
   * else the result of [search], which is then remembered.
   */
  fun findFile(url: Url, sourceContent: String?, findByName: Boolean, script: Script?, search: () -> SearchResult): VirtualFile? {
    if (script != null) {
      storage.scriptFound(url, script)
    }
    storage.removeOutdatedResults(url, sourceContent)
    val accuracy = if (findByName) SearchAccuracy.BY_NAME else SearchAccuracy.BY_URL
    val mapping = storage.findSuitableMapping(url, accuracy)
    if (mapping != null) {
      return mapping.file
    }

    val result = search()
    storage.addMapping(FileUrlMapping.create(url, result, sourceContent))
    return result.file
  }

  /** The URLs the file was found for, best found first; [compute] gives them when none are remembered. */
  fun findUrls(file: VirtualFile, compute: () -> List<Url>): List<Url> = storage.findUrls(file).ifEmpty { compute() }
}
