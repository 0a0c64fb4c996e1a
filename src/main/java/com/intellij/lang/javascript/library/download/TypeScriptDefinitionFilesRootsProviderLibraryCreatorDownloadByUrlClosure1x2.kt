/*
 * A download manager that names each result file after the last path component of its location.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.util.PathUtil

class TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadByUrlClosure1x2(downloadDirectory: String) : JSDownloadManager(downloadDirectory, null) {
  override fun getResultFileName(location: String, extension: String, adjustLocation: Boolean): String {
    val fileName = PathUtil.getFileName(location)
    // When PathUtil yields an empty name, the extension becomes the name, and adjustLocation is
    // not used.
    return fileName.ifEmpty { extension }
  }
}
