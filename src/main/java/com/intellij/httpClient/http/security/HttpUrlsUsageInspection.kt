package com.intellij.httpClient.http.security

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpFileVariableValue
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiLanguageInjectionHost

/**
 * Reports `http://` URLs in request targets, header values, file variable values and message
 * bodies, and offers to switch them to `https://`. Loopback hosts and hosts given by a variable are
 * not reported.
 */
class HttpUrlsUsageInspection : LocalInspectionTool() {

  /** A piece of an element's text; [offsetMapper] maps an offset in [text] to one in the element. */
  class LiteralFragment(val text: String, val offsetMapper: (Int) -> Int)

  /** A URL found at [start] of a fragment's text. */
  class UrlFragment(val literal: LiteralFragment, val start: Int, val host: String) {
    /** The `http` of the URL, in the element. */
    val schemeRangeInElement: TextRange
      get() = TextRange(literal.offsetMapper(start), literal.offsetMapper(start + HTTP.length))
  }

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return object : PsiElementVisitor() {
      override fun visitElement(element: PsiElement) {
        getLiteralFragments(element)
          .flatMap { splitAtUrls(it) }
          .mapNotNull(HttpUrlsUsageInspectionBuildVisitorVisitElementClosure1x1(this@HttpUrlsUsageInspection))
          .filter(HttpUrlsUsageInspectionBuildVisitorVisitElementClosure1x2(this@HttpUrlsUsageInspection))
          .forEach {
            holder.registerProblem(element, it.schemeRangeInElement,
                                   RestClientBundle.message("inspection.message.http.url.used", it.host), ReplaceWithHttpsFix())
          }
      }
    }
  }

  private fun getLiteralFragments(element: PsiElement): List<LiteralFragment> {
    return when (element) {
      is HttpRequestTarget, is HttpHeaderFieldValue, is HttpFileVariableValue -> {
        val text = element.text
        val mapper = getOffsetMapper(text)
        // A quoted value is searched inside its quotes.
        listOf(LiteralFragment(if (mapper == HttpUrlsUsageInspectionGetOffsetMapperClosure2) text.substring(1, text.length - 1) else text, mapper))
      }
      is PsiLanguageInjectionHost -> {
        val escaper = element.createLiteralTextEscaper()
        val wholeRange = escaper.relevantTextRange
        val decoded = StringBuilder()
        if (!escaper.decode(wholeRange, decoded)) return emptyList()
        listOf(LiteralFragment(decoded.toString(), HttpUrlsUsageInspectionGetLiteralFragmentsClosure(escaper, wholeRange)))
      }
      else -> emptyList()
    }
  }

  private fun getOffsetMapper(text: String): (Int) -> Int {
    return if (text.length >= 2 && text.startsWith('"') && text.endsWith('"')) HttpUrlsUsageInspectionGetOffsetMapperClosure2
    else HttpUrlsUsageInspectionGetOffsetMapperClosure
  }

  /** One fragment per `http://` URL, each starting at its URL and mapping offsets into the element. */
  private fun splitAtUrls(fragment: LiteralFragment): List<LiteralFragment> {
    val result = mutableListOf<LiteralFragment>()
    var offset = fragment.text.indexOf("$HTTP://", ignoreCase = true)
    while (offset >= 0) {
      val from = offset
      result.add(LiteralFragment(fragment.text.substring(from)) { fragment.offsetMapper(it + from) })
      offset = fragment.text.indexOf("$HTTP://", from + 1, ignoreCase = true)
    }
    return result
  }

  /** The first `http://` URL of the fragment, with its host; null when there is none. */
  fun findUrl(fragment: LiteralFragment): UrlFragment? {
    val start = fragment.text.indexOf("$HTTP://", ignoreCase = true)
    if (start < 0) return null
    val hostStart = start + HTTP.length + 3
    // An IPv6 host ends after its closing bracket.
    val hostEnd = (if (fragment.text.startsWith("[", hostStart)) fragment.text.indexOf(']', hostStart).let { if (it < 0) it else it + 1 }
                   else fragment.text.indexOfAny(HOST_END, hostStart)).let { if (it < 0) fragment.text.length else it }
    return UrlFragment(fragment, start, fragment.text.substring(hostStart, hostEnd))
  }

  fun shouldReport(url: UrlFragment): Boolean {
    val host = url.host.lowercase()
    // A host in {{braces}} is a variable whose value is not known here.
    if (host.isEmpty() || host.contains("{{")) return false
    return host != "localhost" && !host.endsWith(".localhost") && !host.startsWith("127.") && host != "0.0.0.0" && host != "[::1]"
  }

  private class ReplaceWithHttpsFix : LocalQuickFix {
    override fun getFamilyName(): String = RestClientBundle.message("inspection.fix.replace.with.https")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      val element = descriptor.psiElement
      val range = descriptor.textRangeInElement ?: return
      val document = PsiDocumentManager.getInstance(project).getDocument(element.containingFile) ?: return
      val start = element.textRange.startOffset + range.startOffset
      document.replaceString(start, start + range.length, "https")
      PsiDocumentManager.getInstance(project).commitDocument(document)
    }
  }

  private companion object {
    const val HTTP = "http"
    val HOST_END = charArrayOf('/', '?', '#', ':', '"', '\'', ' ', '\t', '\r', '\n')
  }
}
