package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope

/**
 * The requests of the project's .http files that declare a name, file by file in request order (no name index here: the
 * files of that type in the project are read).
 */
fun getAllNamedRequests(project: Project): List<HttpRequest> {
  val psiManager = PsiManager.getInstance(project)
  return FileTypeIndex.getFiles(HttpRequestFileType.INSTANCE, GlobalSearchScope.projectScope(project))
    .mapNotNull { psiManager.findFile(it) }
    .flatMap { file -> HttpRequestPsiUtils.getRequestBlocks(file).map { it.request } }
    .filter { it.getDeclaredName() != null }
}
