/*
 * Reports a parse or matching error at an offset into the script text. The message joins the
 * offset and the description, and no stack trace is recorded.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

import org.jetbrains.annotations.Nls

class ExportImportProcessingException(val offset: Int, @Nls val errorDescription: String) : RuntimeException("", null, false, false) {
  override val message: String
    get() = "$offset: $errorDescription"
}
