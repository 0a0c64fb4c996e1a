// Stand-in for the microservices plug-in's HttpHeaderInspectionBase: reports header names that are neither standard HTTP headers nor custom ones, with a fix adding the name to the custom headers.
package com.intellij.microservices.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

abstract class HttpHeaderInspectionBase : LocalInspectionTool() {
  abstract fun addCustomHeader(header: String)

  abstract fun isCustomHeader(header: String, psiElement: PsiElement): Boolean

  /** Reports [header] on [element] unless it is a standard header (in any case) or a custom one. */
  protected fun checkHeader(holder: ProblemsHolder, header: String, element: PsiElement) {
    if (header.isEmpty() || header.lowercase() in STANDARD_HEADERS) return
    if (isCustomHeader(header, element)) return
    holder.registerProblem(element, "Unknown HTTP header '$header'", ProblemHighlightType.WARNING, object : LocalQuickFix {
      override fun getFamilyName(): String = "Add to custom HTTP headers"

      override fun applyFix(project: Project, descriptor: ProblemDescriptor) = addCustomHeader(header)
    })
  }

  private companion object {
    /** The request and response header fields of the HTTP specifications (RFC 9110, 9111, 6265, 7239, Fetch, CORS). */
    val STANDARD_HEADERS = setOf(
      "accept", "accept-charset", "accept-encoding", "accept-language", "accept-ranges", "access-control-allow-credentials",
      "access-control-allow-headers", "access-control-allow-methods", "access-control-allow-origin", "access-control-expose-headers",
      "access-control-max-age", "access-control-request-headers", "access-control-request-method", "age", "allow", "authorization",
      "cache-control", "connection", "content-disposition", "content-encoding", "content-language", "content-length",
      "content-location", "content-range", "content-security-policy", "content-type", "cookie", "date", "dnt", "etag", "expect",
      "expires", "forwarded", "from", "host", "if-match", "if-modified-since", "if-none-match", "if-range", "if-unmodified-since",
      "keep-alive", "last-modified", "link", "location", "max-forwards", "origin", "pragma", "prefer", "proxy-authenticate",
      "proxy-authorization", "range", "referer", "referrer-policy", "retry-after", "sec-websocket-key", "sec-websocket-protocol",
      "sec-websocket-version", "server", "set-cookie", "strict-transport-security", "te", "trailer", "transfer-encoding",
      "upgrade", "user-agent", "vary", "via", "warning", "www-authenticate",
    )
  }
}
