package com.intellij.httpClient.http.request.environment

/**
 * The names by which environment files are told apart from other JSON files: the public files and
 * the private ones.
 */
object HttpRequestEnvironmentInputFilter {
  @JvmField
  val ENV_FILE_NAMES: Array<String> = HttpRequestEnvironmentFileNames.PUBLIC_ENV_FILE_NAMES.toTypedArray()

  @JvmField
  val ENV_PRIVATE_FILE_NAMES: Array<String> = HttpRequestEnvironmentFileNames.PRIVATE_ENV_FILE_NAMES.toTypedArray()
}
