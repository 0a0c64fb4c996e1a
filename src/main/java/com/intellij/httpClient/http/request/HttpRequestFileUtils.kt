package com.intellij.httpClient.http.request

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope

/**
 * File helpers of the request runner that need the IDE: file types of responses and the built-in
 * example collections.
 */
object HttpRequestFileUtils {
  /** True when the project holds a .http request file. */
  @JvmStatic
  fun hasHttpFilesInProject(project: Project): Boolean =
    FileTypeIndex.containsFileOfType(HttpRequestFileType.INSTANCE, GlobalSearchScope.projectScope(project))

  /**
   * True for a file of the built-in example collections, which are run without asking whether the
   * project is trusted.
   */
  @JvmStatic
  fun isFileFromCollections(filePath: String): Boolean {
    val folder = HttpRequestCollectionProvider.getCollectionFolder() ?: return false
    return FileUtil.isAncestor(folder.path, filePath, false)
  }

  /**
   * The file type for a response: [mimeTypeOrExtension] is a mime type (`application/json`) or a file
   * extension (`json`); null when no known file type matches.
   */
  @JvmStatic
  fun findFileType(mimeTypeOrExtension: String?): FileType? {
    if (mimeTypeOrExtension.isNullOrBlank()) return null
    val extension = if (mimeTypeOrExtension.contains('/')) HttpRequestFileUtilsRt.getPossibleExtensionFromMimeType(mimeTypeOrExtension)
    else mimeTypeOrExtension
    if (extension.isNullOrEmpty()) return null
    return FileTypeManager.getInstance().getFileTypeByExtension(extension).takeIf { it !is UnknownFileType }
  }
}
