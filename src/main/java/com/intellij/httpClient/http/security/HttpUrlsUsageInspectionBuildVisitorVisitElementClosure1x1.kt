/*
 * Wraps HttpUrlsUsageInspection.findUrl as a function object that maps a literal fragment to a URL
 * fragment, or to null.
 */
package com.intellij.httpClient.http.security

internal class HttpUrlsUsageInspectionBuildVisitorVisitElementClosure1x1(private val inspection: HttpUrlsUsageInspection) : (HttpUrlsUsageInspection.LiteralFragment) -> HttpUrlsUsageInspection.UrlFragment? {
  override fun invoke(it: HttpUrlsUsageInspection.LiteralFragment): HttpUrlsUsageInspection.UrlFragment? = inspection.findUrl(it)
}
