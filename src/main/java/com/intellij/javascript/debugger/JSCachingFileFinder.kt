/*
 * Resolves debugger URLs to virtual files. An asar archive lookup is tried first, then the current
 * JSFileUrlMappings, which is given a search through the delegate. That search tries several
 * strategies in order and records how the file was found as a SearchAccuracy. Every candidate
 * except a source map match is then checked against the script and the source content. The
 * mappings object is replaced as a whole by setFileMappings, and every lookup reads whichever
 * instance is current.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.locationResolving.JSFileUrlMappings
import com.intellij.javascript.debugger.locationResolving.SearchAccuracy
import com.intellij.javascript.debugger.locationResolving.SearchResult
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.AsarFileFinder
import com.intellij.util.io.AsarFileSystem
import org.jetbrains.debugger.Script

class JSCachingFileFinder(val delegate: DebuggableFileFinder) {
  /**
   * Volatile, so mappings set on one thread are seen by lookups running on other threads.
   */
  @Volatile
  private var fileMappings: JSFileUrlMappings = JSFileUrlMappings()

  private val asarFileFinder = AsarFileFinder()

  fun findFile(url: Url, project: Project, findByName: Boolean = true, sourceContent: String? = null, script: Script? = null): VirtualFile? {
    val asarFile = asarFileFinder.findFileIfAsar(url, project)
    if (asarFile != null) {
      return asarFile
    }

    // The labelled block computes a SearchResult for fileMappings.findFile.
    return fileMappings.findFile(url, sourceContent, findByName, script) search@{
      var result = delegate.findFile(url, project)

      if (result != null) {
        val nonNullResult = result
        // A file listed among the script's source map sources is accepted at once as BY_URL and
        // skips the final validation.
        if (script?.sourceMap?.sources?.any { Urls.equalsIgnoreParameters(it, nonNullResult) } ?: false) {
          return@search SearchResult(result, SearchAccuracy.BY_URL)
        }
      }

      // BY_CONTENT survives only when delegate.findFile or the content-based resolve succeeds,
      // because each later fallback overwrites it.
      var accuracy = SearchAccuracy.BY_CONTENT
      if (result == null && sourceContent != null) {
        result = resolveFileBySourceUrl(project, url, sourceContent)
      }

      if (result == null) {
        result = delegate.guessFile(url, project)
        accuracy = SearchAccuracy.BY_URL
      }

      // URL-only resolution runs only without source content, since the content-based attempt
      // above has already covered that case.
      if (result == null && sourceContent == null) {
        result = resolveFileBySourceUrl(project, url, null)
        accuracy = SearchAccuracy.BY_URL
      }

      // A name search needs both delegate support and the caller's findByName flag.
      if (result == null && delegate.searchesByName() && findByName) {
        result = findByName(url, project)
        accuracy = SearchAccuracy.BY_NAME
      }

      // A mismatching candidate is dropped, but the accuracy of the last strategy tried is still
      // reported.
      if (result != null &&
          (script != null && !isFileMatchingScript(result, script) || sourceContent != null && !isFileMatchingContent(result, sourceContent, project, url))) {
        result = null
      }
      SearchResult(result, accuracy)
    }
  }

  fun getRemoteUrls(file: VirtualFile): List<Url> = fileMappings.findUrls(file) { delegate.getRemoteUrls(file) }

  fun setFileMappings(map: JSFileUrlMappings) {
    fileMappings = map
  }

  /**
   * The delegate is tried first; otherwise the file found by findFile, with name search on, is
   * wrapped as a navigatable.
   */
  fun findNavigatable(url: Url, project: Project): Navigatable? {
    var navigatable = delegate.findNavigatable(url, project)
    if (navigatable == null) {
      navigatable = (JsFileUtil.createNavigatable(project, findFile(url, project, true))) as Navigatable?
    }
    return navigatable
  }

  internal fun getAsarFs(path: String, project: Project): AsarFileSystem? = asarFileFinder.getAsarFs(path, project)
}
