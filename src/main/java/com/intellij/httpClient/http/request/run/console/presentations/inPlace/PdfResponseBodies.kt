/*
 * Offers the same PDF check in three forms: a property (isPdfContent from Java), a member-style
 * call and a top-level function (isPdfBody from Java).
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.httpClient.execution.common.CommonClientResponseBody

/**
 * A binary body whose extension or file name says PDF.
 */
@get:JvmName("isPdfContent")
val CommonClientResponseBody.isPdf: Boolean
  get() {
    if (this !is CommonClientResponseBody.Binary) return false
    val hint = fileHint ?: return false
    // An extension of "PDF" or a name "report.pdf" matches. A null name hint with a non-PDF
    // extension gives false.
    return hint.fileExtensionHint.equals("pdf", ignoreCase = true) || hint.fileNameHint?.endsWith(".pdf", ignoreCase = true) == true
  }

fun CommonClientResponseBody.isPdf(): Boolean = isPdf

@JvmName("isPdfBody")
fun isPdf(body: CommonClientResponseBody): Boolean = body.isPdf
