/*
 * Keeps authentication results for http client environments in memory, grouped by VirtualFile,
 * with each entry keyed by environment name, id and private environment file path. putAuthState
 * adds or replaces the matching entry, getAuthState returns its info and deleteAuthState removes
 * it, all matching on those three keys. hasSomethingRefreshable ignores the private path.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Service that holds the authentication state of http client environments for a project.
 * Note that this class is not persistent.
 */

@Service(Service.Level.PROJECT)
class HttpClientEnvironmentAuthStorage {
  /**
   * Each list holds at most one entry per environment, id and private path, because putAuthState
   * overwrites a match in place instead of appending.
   */
  private val entries: MutableMap<VirtualFile, MutableList<AuthEntry>> = mutableMapOf()

  fun getAuthState(
    file: VirtualFile,
    environment: String,
    id: String,
    privateEnv: VirtualFile?,
  ): HttpClientStoredAuthInfo? {
    val list = entries[file]
    val entry = list?.firstOrNull {
      // A null privateEnv matches only entries stored with a null path.
      it.environment == environment &&
      it.id == id &&
      privateEnv?.path == it.privateFilePath
    }
    return entry?.info
  }

  fun putAuthState(
    file: VirtualFile,
    environment: String,
    id: String,
    privateEnv: VirtualFile?,
    info: HttpClientStoredAuthInfo,
  ) {
    val list = entries.getOrPut(file) { mutableListOf() }
    val entryIndex = list.indexOfFirst { it.environment == environment && it.id == id && privateEnv?.path == it.privateFilePath }
    if (entryIndex != -1) {
      list[entryIndex] = AuthEntry(environment, privateEnv?.path , id, info)
    }
    else {
      list.add(AuthEntry(environment, privateEnv?.path, id, info))
    }
  }

  fun deleteAuthState(file: VirtualFile, environment: String, id: String, privateEnv: VirtualFile?) {
    val list = entries[file] ?: return
    list.removeIf { it.environment == environment && it.id == id && it.privateFilePath == privateEnv?.path }
  }

  internal fun hasSomethingRefreshable(
    file: VirtualFile,
    environment: String,
    id: String,
  ): Boolean {
    val list = entries[file] ?: emptyList()
    // Entries for every private path count here, so the result is true if any of them is
    // refreshable.
    val entry = list.filter { it.environment == environment && it.id == id }
    return entry.any { it.info.refreshable }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpClientEnvironmentAuthStorage {
      return project.service()
    }
  }
}
