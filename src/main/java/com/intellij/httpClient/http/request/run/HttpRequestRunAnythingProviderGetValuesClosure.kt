/*
 * Lists one Run Anything action for each named request in the project. It groups the requests by
 * file, so each file's identifier scope and short file name are computed once and shared by all of
 * that file's requests.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpRequestPsiFileIdentifiersScope
import com.intellij.httpClient.http.request.getAllNamedRequests
import com.intellij.httpClient.http.request.getDeclaredName
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.PsiFile

/**
 * The list parameter is never read, and the shown body never returns null.
 */
internal object HttpRequestRunAnythingProviderGetValuesClosure : (Project, List<RunHttpRequestAction>?) -> List<RunHttpRequestAction>? {
  override fun invoke(currentProject: Project, list: List<RunHttpRequestAction>?): List<RunHttpRequestAction>? =
    if (DumbService.isDumb(currentProject)) {
      emptyList()
    }
    else {
      // PSI is read here, so the whole traversal stays inside one read action.
      runReadAction {
        getAllNamedRequests(currentProject)
          .groupBy { it.containingFile }
          .flatMap { (file: PsiFile, requests: List<HttpRequest>) ->
            val identifiersScope = HttpRequestPsiFileIdentifiersScope(file)
            // Only the last extension is removed, so "users.http" becomes "users".
            val fileName = FileUtil.getNameWithoutExtension(file.name)
            // A request without a declared name throws and aborts the whole list, with the text of
            // its parent (or of the request itself) attached.
            requests.map { request: HttpRequest ->
              val declaredName = request.getDeclaredName()
                               ?: errorWithAttachments("request with name has no name",
                                                       Attachment("element.txt", (request.parent ?: request).text))
              // The identifier comes from the file's scope and becomes the escaped unique name in
              // the command text.
              createAction(request, declaredName, identifiersScope.getIdentifier(request), fileName)
            }
          }
      }
    }
}
