// Stand-in for the host's project VirtualFileUrlManager: one URL object per URL string, shared by all projects.
package com.intellij.workspaceModel.ide

import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import java.util.concurrent.ConcurrentHashMap

/**
 * getInstance ignores its project, unlike the platform, where each project's workspace model has
 * its own manager.
 */
private val urlManager = object : VirtualFileUrlManager {
  private val urls = ConcurrentHashMap<String, VirtualFileUrl>()

  override fun getOrCreateFromUrl(uri: String): VirtualFileUrl = urls.computeIfAbsent(uri) {
    object : VirtualFileUrl {
      override val url: String = uri

      override fun append(relativePath: String): VirtualFileUrl = getOrCreateFromUrl(uri.trimEnd('/') + "/" + relativePath)

      override fun toString(): String = uri
    }
  }
}

fun VirtualFileUrlManager.Companion.getInstance(@Suppress("UNUSED_PARAMETER") project: Project): VirtualFileUrlManager = urlManager
