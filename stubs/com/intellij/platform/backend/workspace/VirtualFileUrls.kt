// Stand-in for the host workspace model's conversions between VirtualFile and VirtualFileUrl.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

fun VirtualFile.toVirtualFileUrl(virtualFileUrlManager: VirtualFileUrlManager): VirtualFileUrl =
  virtualFileUrlManager.getOrCreateFromUrl(url)

/** The file the URL names, when the file system has it. */
val VirtualFileUrl.virtualFile: VirtualFile?
  get() = com.intellij.openapi.vfs.VirtualFileManager.getInstance().findFileByUrl(url)
