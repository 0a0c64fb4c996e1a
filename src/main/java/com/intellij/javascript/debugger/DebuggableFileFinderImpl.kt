/*
 * Maps between debugger URLs and project files in both directions, on behalf of one requesting
 * URL. Lookups try extension-supplied FileUrlMapper instances first, then the built-in web
 * server's path mapping, which is used only when the URL's authority matches the requestor's.
 * Authority and scheme are captured once at construction. Mappers are loaded lazily on first use
 * and are never loaded for a local requestor.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.jetbrains.javascript.debugger.FileUrlMapper
import java.nio.file.InvalidPathException
import org.jetbrains.builtInWebServer.WebServerPathToFileManager
import org.jetbrains.io.LocalFileFinder

open class DebuggableFileFinderImpl(private val project: Project, private val requestor: Url?) : DebuggableFileFinder {
  private val lazyFileUrlMappers: Lazy<Array<FileUrlMapper>?> = lazy { computeFileUrlMappers() }

  internal val authority: String?
  private val scheme: String?
  init {
    // A missing or local requestor leaves authority null, so isDebuggable accepts every file and
    // findFileByAuthority always returns null.
    if (requestor == null || !requestor.isInLocalFileSystem) {
      authority = requestor?.authority
      scheme = requestor?.scheme
    }
    else {
      authority = null
      scheme = null
    }
  }

  private val fileUrlMappers: Array<FileUrlMapper>? get() = lazyFileUrlMappers.value

  /**
   * Returning null instead of an empty array lets every caller skip the mapper loop with a single
   * null check.
   */
  protected open fun computeFileUrlMappers(): Array<FileUrlMapper>? {
    if (requestor?.isInLocalFileSystem == true) {
      return null
    }

    val extensions: Array<FileUrlMapper> = FileUrlMapper.EP_NAME.getExtensions() as Array<FileUrlMapper>
    return if (extensions.isEmpty()) null else extensions
  }

  fun isDebuggable(file: VirtualFile, project: Project): Boolean {
    return authority == null ||
           WebServerPathToFileManager.getInstance(project).getPath(file) != null ||
           findRemoteUrlByExtensionMappers(file).isNotEmpty()
  }

  /**
   * Gathers URLs from every mapper, not just the first one that answers. A list is allocated only
   * once some mapper returns URLs; otherwise an empty list comes back.
   */
  private fun findRemoteUrlByExtensionMappers(file: VirtualFile): List<Url> {
    var result: MutableList<Url>? = null
    if (fileUrlMappers != null) {
      for (mapper in fileUrlMappers!!) {
        val urls = mapper.getUrls(file, project, authority)
        if (urls.isNotEmpty()) {
          if (result == null) {
            result = SmartList()
          }
          result.addAll(urls)
        }
      }
    }
    return result ?: emptyList()
  }

  override fun findNavigatable(url: Url, project: Project): Navigatable? {
    if (url.isInLocalFileSystem) {
      return JsFileUtil.createNavigatable(project, LocalFileFinder.findFile(url.path))
    }

    val fileUrlMappers = fileUrlMappers
    if (fileUrlMappers != null) {
      // The sequence is lazy, so mappers after the first non-null navigatable are never asked.
      val found = fileUrlMappers.asSequence()
        .map { it.getNavigatable(url, project, requestor) }
        .firstOrNull { it != null }
      if (found != null) {
        return found
      }
    }

    return JsFileUtil.createNavigatable(project, findFileByAuthority(url, project))
  }

  override fun findFile(url: Url, project: Project): VirtualFile? {
    if (url.isInLocalFileSystem) {
      val path = url.path
      // A path on a drive that does not exist yields null without querying the VFS.
      if (LocalFileFinder.windowsDriveExists(path)) {
        val localFileSystem = LocalFileSystem.getInstance()
        var file = localFileSystem.findFileByPath(path)
        if (file == null) {
          // not known to the VFS yet, refresh and look again
          file = localFileSystem.refreshAndFindFileByPath(path)
        }
        return file
      }
      return null
    }

    val mappers = fileUrlMappers
    if (mappers != null) {
      val found = mappers.asSequence()
        .map { it.getFile(url, project, requestor) }
        .firstOrNull { it != null }
      if (found != null) {
        return found
      }
    }
    return findFileByAuthority(url, project)
  }

  private fun findFileByAuthority(url: Url, project: Project): VirtualFile? {
    // The match ignores case, so "Localhost:63342" matches "localhost:63342".
    if (authority == null || !authority.equals(url.authority, true)) {
      return null
    }

    try {
      return WebServerPathToFileManager.getInstance(project).findVirtualFile(url.path)
    }
    catch (e: InvalidPathException) {
      LOG.warn(e)
      return null
    }
  }

  /**
   * Tries mapper URLs first, then a built-in server URL, then a VM script's own URL, and finally a
   * URL built from the file itself.
   */
  override fun getRemoteUrls(file: VirtualFile): List<Url> {
    val urls = findRemoteUrlByExtensionMappers(file)
    if (urls.isNotEmpty()) {
      return urls
    }

    if (authority != null) {
      val path = WebServerPathToFileManager.getInstance(project).getPath(file)
      if (path != null) {
        return listOf(Urls.newUrl(scheme!!, authority, "/$path"))
      }
    }
    if (file is VmScriptFile) {
      return listOf((file).script.url)
    }
    return listOf(Urls.newFromVirtualFile(file))
  }

  override fun toString() = "DefaultFileFinder"
}
