// Stand-in for the host workspace model's VirtualFile to VirtualFileUrl conversion.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

fun VirtualFile.toVirtualFileUrl(virtualFileUrlManager: VirtualFileUrlManager): VirtualFileUrl =
  virtualFileUrlManager.getOrCreateFromUrl(url)
