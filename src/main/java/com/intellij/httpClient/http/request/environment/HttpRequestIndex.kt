package com.intellij.httpClient.http.request.environment

import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

/**
 * Environment files by the environments they define.
 */
object HttpRequestIndex {
  /**
   * The public and private environment files in [scope] whose top-level object defines [env].
   */
  fun getEnvironmentFiles(env: String, scope: GlobalSearchScope): List<VirtualFile> {
    val project = scope.project ?: return emptyList()
    return (HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES + HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES)
      .flatMap { FilenameIndex.getVirtualFilesByName(it, scope) }
      .filter { JsonUtil.getTopLevelObject(PsiManager.getInstance(project).findFile(it) as? JsonFile)?.findProperty(env) != null }
  }
}
