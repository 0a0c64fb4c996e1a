/*
 * Checks URL parts by parsing them as the request line of a throwaway one-line .http file; the
 * defaults let a caller check one part alone.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Tells whether a URL made of the given parts parses as the target of one .http request.
 */
internal object UrlChecker {
  fun isValidRequest(project: Project, scheme: String = "http://", authority: String = "localhost", path: String = ""): Boolean {
    if (authority.any { it.isWhitespace() } || path.any { it.isWhitespace() }) return false
    val url = scheme + authority + path
    val file = HttpRequestPsiFactory.createDummyFile(project, "GET $url\n")
    val request = HttpRequestPsiUtils.getRequestBlocks(file).singleOrNull()?.request ?: return false
    // A target text unlike the URL means the parser took only part of it.
    return PsiTreeUtil.findChildOfType(file, PsiErrorElement::class.java) == null && request.requestTarget?.text == url
  }
}
