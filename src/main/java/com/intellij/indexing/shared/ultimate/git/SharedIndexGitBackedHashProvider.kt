/*
 * Supplies Git-based content hashes outside export by handing each lookup to the application-level
 * SharedGitHashesService.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.codeWithMe.ClientId
import com.intellij.indexing.shared.git.SharedGitHashesService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile

class SharedIndexGitBackedHashProvider : SharedIndexHashProviderBase() {

  /**
   * Looked up once, when the provider is created; if the service is absent, creation fails with
   * the classloader and current client in the message.
   */
  private val service = ApplicationManager.getApplication().getService(SharedGitHashesService::class.java) ?: throw RuntimeException(
    "Cannot find service ${SharedGitHashesService::class.java.name} (classloader=${SharedGitHashesService::class.java.classLoader}, client=${ClientId.getCurrentOrNull()})")

  override fun <Y> computeGitHash(file: VirtualFile, action: (GitBlobSet, VirtualFile) -> Y?): Y? =
    service.computeGitHash(file, action = action)
}
