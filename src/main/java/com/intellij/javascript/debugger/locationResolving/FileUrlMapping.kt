package com.intellij.javascript.debugger.locationResolving

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url

/**
 * A remembered search result: the file found for a URL (or none), how it was found, and what it was checked against — the file's
 * modification stamp, or, with no file, the file system's structure count and the hash of the script content searched for.
 */
internal class FileUrlMapping(val url: Url,
                              val file: VirtualFile?,
                              val accuracy: SearchAccuracy,
                              val fileOrFsModificationStamp: Long,
                              val contentHashCode: Int?) {
  fun copyWithNoFile(): FileUrlMapping =
    FileUrlMapping(url, null, accuracy, VirtualFileManager.getInstance().structureModificationCount, contentHashCode)

  /**
   * Whether this mapping makes a mapping of the given kind needless: a found file beats any result at its accuracy or worse; a
   * search that found nothing beats only other empty searches that went no further.
   */
  fun dominates(otherHasFile: Boolean, otherAccuracy: SearchAccuracy): Boolean =
    if (file != null) accuracy <= otherAccuracy else !otherHasFile && accuracy >= otherAccuracy

  companion object {
    fun create(url: Url, result: SearchResult, sourceContent: String?): FileUrlMapping =
      FileUrlMapping(url, result.file, result.accuracy,
                     result.file?.modificationStamp ?: VirtualFileManager.getInstance().structureModificationCount,
                     sourceContent?.hashCode())
  }
}
