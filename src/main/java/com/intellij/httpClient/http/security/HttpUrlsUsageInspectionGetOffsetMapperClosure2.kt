/*
 * Offset mapper that shifts each offset forward by one, so 5 becomes 6.
 */
package com.intellij.httpClient.http.security

internal object HttpUrlsUsageInspectionGetOffsetMapperClosure2 : (Int) -> Int {
  override fun invoke(offset: Int): Int = offset + 1
}
