// Stand-in for the host workspace model's VirtualFileUrlManager: hands out one VirtualFileUrl per URL.
package com.intellij.platform.workspace.storage.url

interface VirtualFileUrlManager {
  fun getOrCreateFromUrl(uri: String): VirtualFileUrl

  companion object
}
