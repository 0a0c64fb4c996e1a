package com.intellij.javascript.debugger

import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls

/**
 * Finds files through the run configuration's mapping table (remote URL to local file or folder) first, then through [parent].
 * The longest remote URL that the script URL starts with wins: with "http://host/app" mapped to folder "web", the script
 * "http://host/app/js/main.js" is "web/js/main.js".
 */
class RemoteDebuggingFileFinder(val mappings: BiMap<String, VirtualFile>, val parent: DebuggableFileFinder?) : DebuggableFileFinder {
  override fun findFile(url: Url, project: Project): VirtualFile? = findByMappings(url) ?: parent?.findFile(url, project)

  override fun guessFile(url: Url, project: Project): VirtualFile? = parent?.guessFile(url, project)

  override fun searchesByName(): Boolean = parent?.searchesByName() ?: false

  override fun findNavigatable(url: Url, project: Project): Navigatable? = parent?.findNavigatable(url, project)

  override fun canSetRemoteUrl(file: VirtualFile, project: Project): Boolean = true

  override fun getRemoteUrls(file: VirtualFile): List<Url> {
    val result = SmartList<Url>()
    for ((remoteUrl, localFile) in mappings) {
      val relativePath = VfsUtilCore.getRelativePath(file, localFile) ?: continue
      Urls.parseEncoded(if (relativePath.isEmpty()) remoteUrl else remoteUrl.trimEnd('/') + "/" + relativePath)?.let { result.add(it) }
    }
    return if (result.isEmpty()) parent?.getRemoteUrls(file) ?: emptyList() else result
  }

  /**
   * Takes the edited table; false when it maps the same as before.
   */
  fun updateRemoteUrlMapping(newMappings: List<RemoteUrlMappingBean>): Boolean {
    val urlToLocal = newMappings.createUrlToLocalMap()
    if (urlToLocal == mappings) {
      return false
    }
    mappings.clear()
    mappings.putAll(urlToLocal)
    return true
  }

  private fun findByMappings(url: Url): VirtualFile? {
    val text = if (url.scheme == null) url.path else "${url.scheme}://${url.authority.orEmpty()}${url.path}"
    var bestUrl: String? = null
    var bestFile: VirtualFile? = null
    for ((remoteUrl, localFile) in mappings) {
      val prefix = remoteUrl.trimEnd('/')
      if ((text == prefix || text.startsWith("$prefix/")) && (bestUrl == null || prefix.length > bestUrl.length)) {
        bestUrl = prefix
        bestFile = localFile
      }
    }
    if (bestUrl == null || bestFile == null) {
      return null
    }
    val relativePath = text.substring(bestUrl.length).trimStart('/')
    return if (relativePath.isEmpty()) bestFile else bestFile.findFileByRelativePath(relativePath)
  }
}

/**
 * The mapping table as remote URL to local file; rows whose local path no longer exists are left out, and a file mapped twice
 * keeps its last URL.
 */
fun List<RemoteUrlMappingBean>.createUrlToLocalMap(): BiMap<String, VirtualFile> {
  val result = HashBiMap.create<String, VirtualFile>(size)
  for (mapping in this) {
    val remoteUrl = mapping.remoteUrl ?: continue
    val file = LocalFileSystem.getInstance().findFileByPath(mapping.localFilePath ?: continue) ?: continue
    result.forcePut(remoteUrl, file)
  }
  return result
}
