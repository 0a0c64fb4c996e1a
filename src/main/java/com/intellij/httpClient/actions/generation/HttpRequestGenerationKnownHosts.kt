/*
 * Gathers hosts already used in the project for request generation, reading every .http file in
 * project scope through the file-name index and PSI; duplicates keep their first place.
 */
@file:JvmName("HttpRequestGenerationKnownHosts")

package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

/**
 * The scheme and authority (e.g. `http://localhost:8080`) of every request in the project's .http
 * files that names its host literally, in file order.
 */
internal fun getKnownHosts(project: Project): List<String> {
  val psiManager = PsiManager.getInstance(project)
  return FilenameIndex.getAllFilesByExt(project, "http", GlobalSearchScope.projectScope(project))
    .mapNotNull { psiManager.findFile(it) as? HttpRequestPsiFile }
    .flatMap { file -> HttpRequestPsiUtils.getRequestBlocks(file).mapNotNull { it.request.requestTarget } }
    .mapNotNull { target ->
      val host = target.host?.takeIf { !it.text.contains("{{") } ?: return@mapNotNull null
      val authority = target.text.substring(0, (target.port ?: host).textRangeInParent.endOffset)
      if (target.scheme == null) "http://$authority" else authority
    }
    .distinct()
}
