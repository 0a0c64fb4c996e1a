package com.intellij.httpClient.postman.converter

import com.intellij.openapi.vfs.VirtualFile

/**
 * The environment files to write for a converted collection: the new text of each, and the file it
 * replaces (null when the file is to be created).
 */
data class PostmanEnvironmentConversionResult(
  val environmentName: String,
  val publicHttpEnvResult: HttpEnvFileResult?,
  val privateHttpEnvResult: HttpEnvFileResult?,
) {
  data class HttpEnvFileResult(val file: VirtualFile?, val text: String)
}
