package com.intellij.ssh.config.unified

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the saved SSH machines. All of them are application-wide, so every project sees the same
 * list.
 */
@Service
class SshConfigManager {
  val configs: MutableList<SshConfig> = CopyOnWriteArrayList()

  fun findConfigById(id: String?): SshConfig? = configs.firstOrNull { it.id == id }

  companion object {
    @JvmStatic
    fun getInstance(@Suppress("UNUSED_PARAMETER") project: Project?): SshConfigManager = service()
  }
}
