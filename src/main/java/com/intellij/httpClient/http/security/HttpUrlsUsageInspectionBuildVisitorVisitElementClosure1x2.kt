/*
 * Wraps HttpUrlsUsageInspection.shouldReport as a predicate over URL fragments, passing each call
 * on to the given inspection.
 */
package com.intellij.httpClient.http.security

internal class HttpUrlsUsageInspectionBuildVisitorVisitElementClosure1x2(private val inspection: HttpUrlsUsageInspection) : (HttpUrlsUsageInspection.UrlFragment) -> Boolean {
  override fun invoke(it: HttpUrlsUsageInspection.UrlFragment): Boolean = inspection.shouldReport(it)
}
