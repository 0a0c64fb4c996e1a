package com.intellij.httpClient.http.request

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

/**
 * The built-in collection of example requests: .http files shipped in the plug-in's resources.
 */
object HttpRequestCollectionProvider {
  private const val COLLECTION_FOLDER = "/com/intellij/httpClient/examples/collection"

  /**
   * The folder of the example files, or null when the plug-in ships none.
   */
  @JvmStatic
  fun getCollectionFolder(): VirtualFile? =
    HttpRequestCollectionProvider::class.java.getResource(COLLECTION_FOLDER)?.let { VfsUtil.findFileByURL(it) }
}
