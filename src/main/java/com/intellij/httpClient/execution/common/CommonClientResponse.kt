package com.intellij.httpClient.execution.common

import com.intellij.openapi.fileTypes.FileType

/**
 * A response of any kind the client receives, as the console and handlers see it.
 */
interface CommonClientResponse : CommonClientResponsePropertyHolder {
  val body: CommonClientResponseBody

  var executionTime: Long?

  val statusPresentation: String
    get() = ""

  val presentationHeader: String
    get() = ""

  val presentationFooter: String
    get() = ""

  fun suggestFileTypeForPresentation(): FileType? = null
}
