/*
 * Identity offset mapper that returns each offset unchanged, so 5 stays 5.
 */
package com.intellij.httpClient.http.security

internal object HttpUrlsUsageInspectionGetOffsetMapperClosure : (Int) -> Int {
  override fun invoke(it: Int): Int = it
}
